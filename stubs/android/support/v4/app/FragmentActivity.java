/*
 * Stand-in for the old Android support library's FragmentActivity, which no registry serves as a jar. Glide 3's
 * Glide.with(..) overloads name it, so javac needs the type to pick an overload; the app passes androidx types.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
