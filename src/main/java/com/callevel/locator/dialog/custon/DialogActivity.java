/*
 * Shows a dialog-styled activity for a custom frequency, with cancel and confirm buttons and a
 * unit label. Tapping the label opens a popup below it offering s, min and h. One click handler
 * serves both the activity buttons and the popup items. Choosing a unit writes it into the label
 * and closes the popup.
 */
package com.callevel.locator.dialog.custon;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callevel.locator.R;

public class DialogActivity extends AppCompatActivity  implements  View.OnClickListener{
    public Button cancelButton;
    public Button commitButton;
    public TextView timeView;
    public View secondView;
    public TextView minuteView;
    public TextView hourView;
    /**
     * Set on each showSelectTime; the unit cases in onClick rely on it, and they can only fire
     * after it is set, since their views exist only inside the popup.
     */
    public PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_customfrequency);
        // Lets a tap outside the dialog-styled window close the activity.
        this.setFinishOnTouchOutside(true);
        cancelButton= findViewById(R.id.dialog_custom_cancel);
        commitButton= findViewById(R.id.dialog_custom_comit);
        timeView= findViewById(R.id.timegs);

        cancelButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSelectTime(timeView);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_custom_cancel:
                finish();
                break;
            case R.id.dialog_custom_comit:

                break;
            // The unit views live inside the popup and are routed here through the shared listener
            // set in showSelectTime.
            case R.id.s:

                timeView.setText("s");
                popupWindow.dismiss();
                break;
            case R.id.min:
                timeView.setText("min");
                popupWindow.dismiss();
                break;
            case R.id.h:
                timeView.setText("h");
                popupWindow.dismiss();
                break;
        }

    }
    public void showSelectTime(View view ) {


        // A new popup and inflated view are made on every label tap, and the field is overwritten
        // each time.
        popupWindow = new PopupWindow( this);

        // Width is in pixels; the height follows the inflated content.
        popupWindow.setWidth( 400);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable( null );
        popupWindow.setOutsideTouchable( true );

        View view1=getLayoutInflater().inflate(R.layout.dialog_selecttime, null);
        secondView=view1.findViewById(R.id.s);
        minuteView= view1.findViewById(R.id.min);
        hourView= view1.findViewById(R.id.h);

        secondView.setOnClickListener(this);
        minuteView.setOnClickListener(this);
        hourView.setOnClickListener(this);

        popupWindow.setContentView(view1);

        // Appears below the anchor, shifted 150 px left and 20 px down.
        popupWindow.showAsDropDown(view , -150, 20);
    }

}
