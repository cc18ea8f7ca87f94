package com.brivirel.emojikeypad.activity.langauges;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brivirel.emojikeypad.R;

/**
 * Views for one language row. They are injected in the constructor, so the fields are set once
 * onCreateViewHolder returns.
 */
class LanguagesListAdapter$ViewHolder extends RecyclerView.ViewHolder
{

    public LanguagesListAdapter$ViewHolder(View view)
    {
        super(view);
        ButterKnife.inject(this, view);
    }

    @InjectView(R.id.tv_language)
    TextView tvLanguage;
    @InjectView(R.id.switch_language)
    SwitchCompat switchLanguage;
}
