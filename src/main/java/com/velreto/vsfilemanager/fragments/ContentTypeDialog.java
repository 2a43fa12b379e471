/*
 * A dialog fragment with no title bar offers four content kinds. Tapping one maps the tapped view
 * to a CONTENT_TYPE value, hands it to the registered listener if there is one, and closes the
 * dialog. The four views are looked up in onCreateView and given this object as click handler in
 * onStart.
 */
package com.velreto.vsfilemanager.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velreto.vsfilemanager.R;

public class ContentTypeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Looked up from the inflated layout and compared by identity in onClick to tell which choice
     * was tapped.
     */
    View text, image, audio, video;

    public enum CONTENT_TYPE {TEXT, IMAGE, AUDIO, VIDEO}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_type_dialog, container, false);
        text = view.findViewById(R.id.text);
        image = view.findViewById(R.id.image);
        audio = view.findViewById(R.id.audio);
        video = view.findViewById(R.id.video);
        return view;
    }

    @Override
    public void onStart() {
        text.setOnClickListener(this);
        image.setOnClickListener(this);
        audio.setOnClickListener(this);
        video.setOnClickListener(this);
        super.onStart();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the window gets its content, which happens
        // after this returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // A view matching none of the four fields leaves this null, and null is then passed on.
        CONTENT_TYPE content_type = null;
        if (v == text) {
            content_type = CONTENT_TYPE.TEXT;
        } else if (v == image) {
            content_type = CONTENT_TYPE.IMAGE;
        } else if (v == audio) {
            content_type = CONTENT_TYPE.AUDIO;
        } else if (v == video) {
            content_type = CONTENT_TYPE.VIDEO;
        }
        if (contentTypeSelectListener != null)
            contentTypeSelectListener.select(content_type);
        // Runs whether or not a listener is set.
        dismiss();
    }

    public interface ContentTypeSelectListener {
        void select(CONTENT_TYPE content_type);
    }

    /**
     * Null until setContentTypeSelectListener is called.
     */
    ContentTypeSelectListener contentTypeSelectListener;

    public void setContentTypeSelectListener(ContentTypeSelectListener contentTypeSelectListener) {
        this.contentTypeSelectListener = contentTypeSelectListener;
    }
}
