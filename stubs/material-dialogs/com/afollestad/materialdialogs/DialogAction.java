/*
 * Stand-in for material-dialogs' DialogAction (no version of the library is served here): which
 * button of a MaterialDialog was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
