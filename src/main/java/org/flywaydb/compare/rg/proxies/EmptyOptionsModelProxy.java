/*
 * Options proxy with no getters, so it exposes no engine-specific options.
 */
package org.flywaydb.compare.rg.proxies;

public final class EmptyOptionsModelProxy implements OptionsModelProxy { }
