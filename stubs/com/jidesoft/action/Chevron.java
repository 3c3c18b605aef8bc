/*
 * Stand-in for JIDE Action Framework's com.jidesoft.action.Chevron (commercial, not on Maven
 * Central): the overflow button of a command bar. The code only tests components against this
 * type; there is no command bar here that creates one.
 */
package com.jidesoft.action;

import com.jidesoft.swing.JideButton;

public class Chevron extends JideButton {
}
