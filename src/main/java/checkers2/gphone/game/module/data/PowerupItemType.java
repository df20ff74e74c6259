/*
 * Two button kinds: image only, or image with text label.
 */
package checkers2.gphone.game.module.data;

public enum PowerupItemType {
    ImageButton,
    ImageButtonWithText
}
