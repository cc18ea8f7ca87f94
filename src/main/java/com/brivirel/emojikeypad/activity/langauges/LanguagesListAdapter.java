/*
 * Adapts the fixed list of Language values to rows showing a name and a switch. Each bind sets the
 * switch from LanguagesManager. Toggling the switch or tapping the row enables or disables that
 * language and saves the settings, except that the last enabled language cannot be turned off.
 */
package com.brivirel.emojikeypad.activity.langauges;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.helpers.Language;

public class LanguagesListAdapter extends RecyclerView.Adapter<LanguagesListAdapter.ViewHolder> {
	private Context context;
	Language[] languages;

	public LanguagesListAdapter(Context context) {
		this.context = context;
		languages = Language.values();
	}

	@Override
	public LanguagesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(context).inflate(R.layout.languages_item, parent, false);
		return new ViewHolder(root);
	}

	@Override
	public void onBindViewHolder(final LanguagesListAdapter.ViewHolder holder, final int position) {
		holder.tvLanguage.setText(languages[position].name);
		// A recycled row still has the listener of the language it showed before.
		holder.switchLanguage.setOnCheckedChangeListener(null);
		// The listener was just cleared, so setting the state read from storage changes no saved
		// setting.
		holder.switchLanguage.setChecked(LanguagesManager.isLanguageEnabled(languages[position]));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.switchLanguage.setChecked(!holder.switchLanguage.isChecked());
			}
		});
		holder.switchLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The holder's position is read when the event happens, because the row may have
				// been rebound to another language since this bind.
				int position = holder.getPosition();
				if (isChecked){
					LanguagesManager.enableLanguage(languages[position]);
				} else {
					if (LanguagesManager.getEnabledLanguagesCount() > 1) {
						LanguagesManager.disableLanguage(languages[position]);
					} else {
						// Turning off the only enabled language snaps the switch back. This
						// re-enters the listener with isChecked true, which enables the language
						// again and saves, and then the outer call saves once more.
						holder.switchLanguage.setChecked(true);
					}
				}
				LanguagesManager.saveToPersistentStorage();
			}
		});
	}

	@Override
	public int getItemCount() {
		return languages.length;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View view) {
			super(view);
			ButterKnife.inject(this, view);
		}

		@InjectView(R.id.tv_language)
		TextView tvLanguage;
		@InjectView(R.id.switch_language)
		SwitchCompat switchLanguage;
	}
}
