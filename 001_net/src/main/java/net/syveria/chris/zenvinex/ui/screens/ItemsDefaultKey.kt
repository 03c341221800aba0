package net.syveria.chris.zenvinex.ui.screens

// Default per-item lambda for LazyColumn items; always yields null
private val ItemsDefaultKey: (Any?) -> Any? = { null }
