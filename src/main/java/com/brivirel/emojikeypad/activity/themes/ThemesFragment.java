/*
 * Shows the theme ids from ThemeManager in a vertical RecyclerView. Each row is drawn from the
 * theme's preview, and the row whose id equals the current theme's id is marked. The adapter keeps
 * its own copy of the id list, taken when it is built and again on reload, so themes added later
 * appear only after refreshThemes. Tapping a row calls ThemeManager.selectTheme and rebinds every
 * row so the mark moves. The toolbar belongs to the host activity and is retitled on each onStart.
 */
package com.brivirel.emojikeypad.activity.themes;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.theming.CommonTheme;
import com.brivirel.emojikeypad.helpers.theming.ImportedTheme;
import com.brivirel.emojikeypad.helpers.theming.ThemeDrawables;
import com.brivirel.emojikeypad.helpers.theming.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that lists every registered theme by its preview, the current one marked. Choosing a
 * theme applies it to the keyboard.
 */
public class ThemesFragment extends Fragment {
	/**
	 * Null until onCreateView has run, which is why refreshThemes checks it first.
	 */
	private ThemesAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.themes_fragment, container, false);
		RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_themes);
		adapter = new ThemesAdapter();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Setting the title on every start, not only when the view is created, puts it back each
		// time the fragment becomes visible.
		setToolbarTitle();
	}

	private void setToolbarTitle() {
		// Requires the host activity's layout to have a Toolbar with id toolbar; if it doesn't,
		// this throws.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.themes);
	}

	/**
	 * Reloads the list, for themes imported while the screen is shown.
	 */
	public void refreshThemes() {
		if (adapter != null) {
			adapter.reload();
		}
	}

	private static class ThemeViewHolder extends RecyclerView.ViewHolder {
		final ImageView ivPreview;
		final ImageView ivSelected;

		ThemeViewHolder(View view) {
			super(view);
			ivPreview = (ImageView) view.findViewById(R.id.iv_theme_preview);
			ivSelected = (ImageView) view.findViewById(R.id.iv_theme_selected);
		}
	}

	private class ThemesAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
		/**
		 * Holds copied ids, so later changes in ThemeManager are not seen until reload.
		 */
		private final List<Integer> themeIds = new ArrayList<Integer>();

		ThemesAdapter() {
			themeIds.addAll(ThemeManager.getThemeIds());
		}

		void reload() {
			// Clearing first keeps a reload from listing every id twice.
			themeIds.clear();
			themeIds.addAll(ThemeManager.getThemeIds());
			// Rebinds every row, because the new list may differ from the old one at any position.
			notifyDataSetChanged();
		}

		@Override
		public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ThemeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.themes_item, parent, false));
		}

		@Override
		public void onBindViewHolder(ThemeViewHolder holder, int position) {
			// A final local lets the click listener capture this row's theme id instead of its
			// position, which a reload can shift.
			final int themeId = themeIds.get(position);
			CommonTheme theme = ThemeManager.getTheme(themeId);
			if (theme instanceof ImportedTheme) {
				// An imported theme's preview is an image file that came with it.
				holder.ivPreview.setImageDrawable(ThemeDrawables.loadBitmapDrawable(((ImportedTheme) theme).getPreviewImage()));
			} else {
				holder.ivPreview.setImageResource(theme.previewImageResId);
			}
			// The check runs on each bind, so the mark moves only once the rows are rebound after
			// a selection.
			holder.ivSelected.setVisibility(themeId == ThemeManager.getCurrentTheme().id ? View.VISIBLE : View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After selecting, every row is rebound so the old mark hides and the new one
					// shows.
					ThemeManager.selectTheme(themeId, false);
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return themeIds.size();
		}
	}
}
