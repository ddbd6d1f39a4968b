// Stand-in for androidx.mediarouter's MediaRouteButton (served here only as 1.0.0, which lacks
// setAlwaysVisible): a button whose dialog lists the routes, here the simulated Cast TV.
package androidx.mediarouter.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * This is a text Button labelled Cast, unlike the library's MediaRouteButton, which extends View
 * and draws an icon.
 */
public class MediaRouteButton extends Button {
    private CharSequence[] routes = {};
    private DialogInterface.OnClickListener onRouteChosen;
    private boolean alwaysVisible;

    public MediaRouteButton(Context context) {
        super(context);
        setText("Cast");
        setOnClickListener(view -> showDialog());
        updateVisibility();
    }

    public void setAlwaysVisible(boolean value) {
        alwaysVisible = value;
        updateVisibility();
    }

    /**
     * Called by CastButtonFactory with the names of the routes found and what choosing one does.
     */
    public void setRoutes(CharSequence[] names, DialogInterface.OnClickListener onChosen) {
        routes = names;
        onRouteChosen = onChosen;
        updateVisibility();
    }

    public boolean showDialog() {
        new AlertDialog.Builder(getContext()).setTitle(getContentDescription()).setItems(routes, onRouteChosen).show();
        return true;
    }

    private void updateVisibility() {
        setVisibility(alwaysVisible || routes.length > 0 ? VISIBLE : GONE);
    }
}
