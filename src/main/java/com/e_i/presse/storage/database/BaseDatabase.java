package com.e_i.presse.storage.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.e_i.presse.storage.database.entity.CityEntity;
import com.e_i.presse.storage.database.entity.LaunchDateEntity;
import com.e_i.presse.storage.database.entity.SurveyVoteEntity;

/**
 * The app's database ("appdatabase"): the cities of the coverage area, the launch dates the rating
 * campaign counts and the survey votes of the user.
 */
@Database(entities = {CityEntity.class, LaunchDateEntity.class, SurveyVoteEntity.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class BaseDatabase extends RoomDatabase {
    public abstract CityDao cityDao();

    public abstract LaunchDateDao launchDateDao();

    public abstract SurveyVoteDao surveyVoteDao();
}
