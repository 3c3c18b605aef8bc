package com.miriria.config;

import java.util.Optional;
import java.util.Properties;

/**
 * Application settings as name/value pairs, handed to the external engine factories.
 */
public class MiriRiaConfiguration {

	private final Properties properties;

	public MiriRiaConfiguration(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Empty when the setting is absent; a value that is not an integer throws NumberFormatException.
	 */
	public Optional<Integer> getInteger(String name) {
		String value = properties.getProperty(name);
		return value == null ? Optional.empty() : Optional.of(Integer.valueOf(value.trim()));
	}
}
