package com.welletec.android.library;

/**
 * The type of Gateway.inputState.
 */
public class InputState {
}
