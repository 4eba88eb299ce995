/*
 * Stand-in for GreenDroid's action bar widget type, as Edit declares it. Nothing builds one here.
 */
package greendroid.widget;

public class t {
}
