package com.e_i.presse.view.detailcontent.nativeviews.survey;

import androidx.annotation.NonNull;

import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;

/**
 * One answer of a survey with its share of the votes, in percent. Two items are the same answer
 * when their option keys match.
 */
class OptionItem {
    final SurveyOption option;
    final int percentage;

    OptionItem(@NonNull SurveyOption option, int percentage) {
        this.option = option;
        this.percentage = percentage;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OptionItem)) {
            return false;
        }
        return option.getKey().equals(((OptionItem) other).option.getKey());
    }

    @Override
    public int hashCode() {
        return option.getKey().hashCode();
    }
}
