package com.e_i.presse.storage.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/** The user's vote in a survey or poll: the option chosen and when. */
@Entity(tableName = "survey_vote")
class SurveyVoteEntity(@PrimaryKey val pullKey: String, val optionKey: String?, val date: Date)
