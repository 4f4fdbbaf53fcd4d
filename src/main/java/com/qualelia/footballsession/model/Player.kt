/*
 * Serializable player read from JSON whose equality, hash and text all depend on the name alone.
 */
package com.qualelia.footballsession.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Objects

class Player : Serializable {
    var pk: Int = -1

    @SerializedName("player_name")
    var name: String? = null
    @SerializedName("player_desc")
    var description: String? = null
    @SerializedName("player_email")
    var email: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || Player::class.java != other.javaClass) return false
        val player: Player = other as Player
        // pk, description and email are ignored, so two players with the same name, or both with
        // null names, are equal.
        return name == player.name
    }

    override fun hashCode(): Int {
        return Objects.hash(name)
    }

    override fun toString(): String {
        return this.name ?: ""
    }
}
