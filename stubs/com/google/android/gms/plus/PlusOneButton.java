// Stand-in for com.google.android.gms.plus.PlusOneButton (sign-in service's +1 button): a plain
// button showing "+1" that hands an intent carrying the URL to its listener on click.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(final String url, final OnPlusOneClickListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
