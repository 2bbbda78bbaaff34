/*
 * Fills one level row by looking up its title and label TextViews once in the constructor and then
 * writing a LevelItem's data into them on each bind call, so the same holder can be rebound as its
 * row is reused.
 */
package com.norsalix.game.colorfy.activities.level;

import android.view.View;
import android.widget.TextView;

import com.art.color.number.coloring.book.R;
import com.talsaria.localization.LocalizationManager;

public class LevelItemHolder {

    private View itemView;

    private TextView titleText;
    private TextView newLabel;

    private LevelItem levelData;

    public LevelItemHolder(View itemView) {
        this.itemView = itemView;
        bindViews();
    }

    private void bindViews() {
        titleText = itemView.findViewById(R.id.tv);
        newLabel = itemView.findViewById(R.id.level_new);

    }

    public void bind(final LevelItem data) {
        levelData = data;
        // update Title
        bindTitle();
        // update Explain
        bindExp();
    }

    private void bindTitle() {
        titleText.setText(levelData.getTitle());
    }

    private void bindExp() {
        // Formats the section index into the pattern that translate returns for key 200032, with
        // "%s EXP" passed as the default; with that pattern a section index of 3 reads "3 EXP".
        newLabel.setText(String.format(LocalizationManager.getInstance()
                .translate("200032", "%s EXP"), levelData.getSectionIndex()));
    }

}
