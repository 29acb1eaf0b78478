/*
 * Stores one vote per survey key, observed through LiveData, and prunes votes older than a date.
 */
package com.e_i.presse.storage.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.e_i.presse.storage.database.entity.SurveyVoteEntity;

import java.util.Date;
import java.util.List;

@Dao
public interface SurveyVoteDao {
    @Query("SELECT pullKey FROM survey_vote")
    LiveData<List<String>> getAllVoteKeys();

    /**
     * Emits null while the user has no vote for that survey.
     */
    @Query("SELECT * FROM survey_vote WHERE pullKey = :surveyKey")
    LiveData<SurveyVoteEntity> getVoteForSurvey(String surveyKey);

    /** A new vote for the same survey replaces the former one. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(SurveyVoteEntity vote);

    /**
     * A vote dated exactly at the limit is kept.
     */
    @Query("DELETE FROM survey_vote WHERE date < :date")
    void deleteAllSurveyVotesPriorToDate(Date date);
}
