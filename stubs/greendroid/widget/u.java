/*
 * Stand-in for GreenDroid's action bar item listener, as Edit implements it.
 */
package greendroid.widget;

public interface u {

    void a(t widget, int position);
}
