package com.miriria.workflow;

/**
 * Marker of the configuration a step carries.
 */
public interface StepConfiguration {
}
