// Stand-in for stooltip's Position (not served by any registry here): the side of the anchor view.
package cl.jesualex.stooltip;

public enum Position {
    TOP, BOTTOM
}
