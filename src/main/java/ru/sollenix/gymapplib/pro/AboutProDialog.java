/*
 * Shows a dialog about the pro version, with a title icon loaded through Glide, an HTML benefits
 * text in a WebView, and positive and negative buttons. The positive button hands an empty map to
 * the listener given to newInstance, and the negative button only closes the dialog. The fragment
 * is retained across configuration changes. Once its state has been saved, it shows a fresh copy
 * of itself with the same listener when it is destroyed, so the dialog comes back after a
 * rotation.
 */
package ru.sollenix.gymapplib.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.dialog.MapPositiveClickListener;
import ru.sollenix.gymapplib.dialog.adapters.DialogHolder;

public class AboutProDialog extends DialogFragment implements DialogHolder {

    /**
     * Receives the positive click. It lives only in this object and is not put in the bundle, so
     * it is null whenever the fragment is rebuilt without newInstance.
     */
    private MapPositiveClickListener clickListener;

    /**
     * Read back from the saved bundle in onCreateDialog. onSaveInstanceState always writes true,
     * so any dialog rebuilt from saved state has the flag set.
     */
    private boolean isRotated = false;

    public static AboutProDialog newInstance(MapPositiveClickListener listener) {
        AboutProDialog fragment = new AboutProDialog();
        fragment.setClickListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps clickListener across configuration changes, because the
        // listener is not stored in the saved bundle.
        setRetainInstance(true);
        // Recreated after the process was killed: the listener is gone, so the dialog is not shown again.
        if (clickListener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.about_pro_dialog, null);

        ImageView icon_title = view.findViewById(R.id.icon_title);
        RequestOptions requestOptions = new RequestOptions()
                .dontTransform();
        Glide.with(this)
                .load(R.drawable.icon_pro)
                .apply(requestOptions)
                .into(icon_title);

        WebView description = view.findViewById(R.id.description);

        String mime = "text/html";
        String encoding = "utf-8";
        description.getSettings().setJavaScriptEnabled(true);
        // The HTML comes from a string resource and is loaded with no base URL and no history URL.
        description.loadDataWithBaseURL(null, getResources().getString(R.string.pro_version_benefits), mime, encoding, null);

        Dialog dialog = builder
                .setTitle(R.string.pro_version)
                .setView(view)
                .setPositiveButton(R.string.go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener always gets an empty map, because this dialog has no inputs
                        // to report.
                        final Map<String, Object> map = new HashMap<>();
                        clickListener.positiveClick(map);
                    }
                })
                .setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        if (savedInstanceState != null) {
            // A missing key gives false, so a first-time dialog never recreates itself in
            // onDestroy.
            isRotated = savedInstanceState.getBoolean("isRotated", false);
        }

        return dialog;
    }

    public void setClickListener(MapPositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MapPositiveClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A new dialog with the same listener is shown under the tag newDialog only when the
        // fragment is not detached and was restored from saved state.
        if ((!isDetached()) && isRotated) {
            AboutProDialog aboutProDialog = newInstance(clickListener);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (fm != null) {
                aboutProDialog.show(fm, "newDialog");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRotated", true);
    }

    @Override
    public void hide() {
        // This dismisses even after the activity has saved its state, where a plain dismiss would
        // throw.
        this.dismissAllowingStateLoss();
    }
}
