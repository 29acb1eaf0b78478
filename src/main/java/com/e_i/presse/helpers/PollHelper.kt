package com.e_i.presse.helpers

import com.e_i.presse.repository.content.ContentRepository

/** Knows the polls this device has voted in, from the votes the content repository keeps. */
object PollHelper {

    private var votedPollKeys: Set<String> = emptySet()

    fun initialize(contentRepository: ContentRepository) {
        contentRepository.allVotes.observeForever { keys ->
            votedPollKeys = keys?.filterNotNull()?.toSet() ?: emptySet()
        }
    }

    fun hasUserVotedForPoll(pollKey: String?): Boolean = pollKey != null && votedPollKeys.contains(pollKey)
}
