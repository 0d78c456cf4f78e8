/*
 * Holds a nickname, avatar fields, a status and optional nickname error flags. The setters are
 * private, so values come from reflection, such as a JSON parser.
 */
package app.game

class ProfileUpdate {
    var nickname: String? = null
        private set
    private var avatar: String? = null
    var avatar_picture: String? = null
        private set
    var status: String? = null
        private set
    var errors: NicknameErrors? = null
        private set

    /**
     * Four private flags, each false by default, one for every nickname error kind.
     */
    class NicknameErrors {
        private var empty_nickname: Boolean = false
        private var nickname_too_long_32: Boolean = false
        private var bad_nickname: Boolean = false
        private var duplicated_nickname: Boolean = false
    }
}
