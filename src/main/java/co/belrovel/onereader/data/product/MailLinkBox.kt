package co.belrovel.onereader.data.product

/**
 * Data class representing a mail link box within a product.
 *
 * This class extends [Box] and represents a box with mail link properties.
 *
 * @property x The x-coordinate of the box.
 * @property y The y-coordinate of the box.
 * @property width The width of the box.
 * @property height The height of the box.
 * @property type The type of the box, with [BoxType.MAIL_LINK] as default.
 * @property to The recipient addresses.
 * @property cc The Cc addresses.
 * @property bcc The Bcc addresses.
 * @property subject The subject of the mail.
 * @property body The body of the mail.
 */
data class MailLinkBox(
    override val x: Float,
    override val y: Float,
    override val width: Float,
    override val height: Float,
    override var type: BoxType = BoxType.MAIL_LINK,
    val to: Array<String>?,
    val cc: Array<String>?,
    val bcc: Array<String>?,
    val subject: String?,
    var body: String?,
) : Box(
    x,
    y,
    width,
    height,
    type,
)
