package com.miriria.tc.model.object;

/**
 * Script view of a field validation by regular expression.
 */
public interface IRegexValidation {

	String getPattern();
}
