/*
 * Label subtype that adds nothing, so it behaves exactly like UiLabel.
 */
package com.lanvetor;

public class UiBottomBar extends UiLabel {
}
