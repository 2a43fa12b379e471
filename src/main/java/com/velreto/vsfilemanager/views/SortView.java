/*
 * Compound view that shows a label and an arrow image and acts as a toggleable direction selector.
 * Every constructor calls init, which inflates the layout, reads the label and starting direction
 * from XML attributes and leaves the view unselected. Each click flips the stored direction
 * through select, which turns the background cyan, shows the matching arrow and passes the new
 * direction to the listener if one is set. unselect hides the arrow and restores a white
 * background.
 */
package com.velreto.vsfilemanager.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreto.vsfilemanager.R;

public class SortView extends LinearLayout implements View.OnClickListener {
    public void setSortViewListener(SortViewListener sortViewListener) {
        this.sortViewListener = sortViewListener;
    }

    /**
     * Receives true when the top drawable is shown and false for the down drawable.
     */
    public interface SortViewListener {
        void select(boolean direction);
    }

    private SortViewListener sortViewListener;
    TextView text;
    ImageView imageView;
    boolean arrow;

    @TargetApi(21)
    public SortView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public SortView(Context context) {
        super(context);
        init(null);
    }

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @TargetApi(11)
    public SortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.sort_view, this);
        setOnClickListener(this);
        text = (TextView) findViewById(R.id.textView);
        imageView = (ImageView) findViewById(R.id.imageArrow);
        if (attrs != null) {
            // The starting direction is false when absent.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.SortView, 0, 0);
            text.setText(typedArray.getString(R.styleable.SortView_label));
            arrow = typedArray.getBoolean(R.styleable.SortView_arrow, false);
            typedArray.recycle();
            if (arrow) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.top));
            } else {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.down));
            }
        }
        unselect();
    }

    @Override
    public void onClick(View v) {
        // A click always reverses the stored direction, even when the view is unselected; for
        // example, an arrow that starts false becomes true on the first click.
        select(!arrow);
    }

    public void select(boolean direction) {
        arrow = direction;
        imageView.setVisibility(VISIBLE);
        setBackgroundColor(Color.CYAN);
        if (direction) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.top));
        } else {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.down));
        }
        // The listener is also called when select is invoked directly, not only on clicks.
        if (sortViewListener != null) sortViewListener.select(direction);
    }

    public void unselect() {
        imageView.setVisibility(INVISIBLE);
        setBackgroundColor(Color.WHITE);
    }
}
