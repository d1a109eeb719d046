package com.example.hibaby.function.my

/**
 * The settings rows are NewUserCell rows (icon, title, subtitle); SettingsActivity knows them by
 * this name.
 */
typealias DefaultCell = NewUserCell
