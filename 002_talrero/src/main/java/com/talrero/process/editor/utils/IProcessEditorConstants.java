package com.talrero.process.editor.utils;

/**
 * Marker interface of the process editor's figures, edit parts, policies and print settings.
 * It declares no members of its own.
 */
public interface IProcessEditorConstants {
}
