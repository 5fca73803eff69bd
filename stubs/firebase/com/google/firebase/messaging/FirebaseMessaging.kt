/*
 * Stand-in for Firebase Cloud Messaging's client, whose push server and project configuration
 * are not available here: it keeps the topics this device is subscribed to, and each returned
 * task is already complete.
 */
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics = LinkedHashSet<String>()

    fun subscribeToTopic(topic: String): Task {
        topics.add(topic)
        return Task()
    }

    fun unsubscribeFromTopic(topic: String): Task {
        topics.remove(topic)
        return Task()
    }

    class Task {
        fun addOnCompleteListener(listener: (Task) -> Unit): Task {
            listener(this)
            return this
        }
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
