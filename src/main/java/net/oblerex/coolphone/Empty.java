package net.oblerex.coolphone;

import android.app.Activity;

/**
 * The Class Empty.
 */
public class Empty extends Activity
{
}
