/*
 * A LinearLayout that inflates dialog_base_button into itself and forwards clicks on its left and
 * right buttons to the listeners stored through setiButLeftListener and setiButRightListener. A
 * listener is read only when its button is clicked, so each one must be set before its button can
 * be tapped. Both buttons are looked up once in the constructor, and the package-level getters
 * return them.
 */
package com.vellevio.testsystemapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vellevio.testsystemapp.R;

public class ButtonLayoutDialogBase extends LinearLayout {

    onClickButtonLayoutDialogButtonLeft leftListener;
    onClickButtonLayoutDialogButtonRight rightListener;

    public interface onClickButtonLayoutDialogButtonLeft
    {
        void onClick(View v);
    }

    public interface onClickButtonLayoutDialogButtonRight
    {
        void onClick(View v);
    }


    public void setiButLeftListener(onClickButtonLayoutDialogButtonLeft listener)
    {
        this.leftListener = listener ;
    }
    public void setiButRightListener(onClickButtonLayoutDialogButtonRight listener)
    {
        this.rightListener = listener ;
    }

    private Button buttonLeft ;
    private Button buttonRight ;

    public ButtonLayoutDialogBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children here, which lets
        // findViewById below find both buttons.
        LinearLayout.inflate(context, R.layout.dialog_base_button, this);

        buttonLeft = findViewById(R.id.but_left);
        buttonRight = findViewById(R.id.but_right);

        buttonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setting a new one later still takes
                // effect.
                leftListener.onClick(v);
            }
        });
        buttonRight = findViewById(R.id.but_right);
        buttonRight.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                rightListener.onClick(v);
            }
        });
    }

    /**
     * Returns the inflated left button so code in the same package can change its text or state.
     */
    Button getButtonLeft(){
        return buttonLeft ;

    }
    Button getButtonRight(){
        return buttonRight ;
    }
}
