package com.melrovex.xinyuyou.pg.xin_models

/**
 * The game's SDK settings from the backend (/gameApi).
 */
class GameConfigBean(
    // Whether the quick (tourist) sign-in is offered.
    val isTourist_2: Boolean = false,
    // The user centre's pages, in display order.
    val buttonConfigLs: List<ButtonConfig>? = null,
    // Shown on the payment panel.
    val companyInformation: String? = null,
    // Background picture URL of the SDK screens.
    val sdkBackGround: String? = null,
) {
    /**
     * A user centre page by its page id, hidden when isOnHide.
     */
    class ButtonConfig(
        val id: Int = 0,
        val isOnHide: Boolean = false,
    )
}
