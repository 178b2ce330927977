package scopes

/** The scope that runs a collector. */
interface Scope
