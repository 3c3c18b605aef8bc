package daltetec.model.workflow;

import com.miriria.workflow.Step;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import scanclient.model.AbstractUuidEntity;
import scanclient.model.Job;
import scanclient.model.auth.perm.CustomPermission;
import scanclient.util.GUtil;
import scanclient.util.StringUtils;

import daltetec.scripting.ScriptUtils;

@SuppressWarnings("unused")
public abstract class StepImpl extends AbstractUuidEntity implements Step, Serializable {
	private static final long serialVersionUID = 3602667237994868755L;

	private static Logger logger = Logger.getLogger(StepImpl.class);

	private String name;

	private String displayName;

	private String activity;

	public enum StepSecurityType {
		SYSTEM, USER
	}

	private Map<String, StepParameter> parameters = new HashMap<>();

	private String configurationHelperClass;

	private StepSecurityType security = StepSecurityType.SYSTEM;

	private CustomPermission customPermission = CustomPermission.INSTANCE_ALL_STEPS;

	/**
	 * Transient, so a deserialized step always starts with configuration changes locked until
	 * setAllowConfiguration(true) is called again.
	 */
	private transient boolean allowConfiguration = false;

	protected StepConfigurationImpl configuration = null;

	StepImpl() {
	}

	/************ Users should not need to call the constructor ************/

	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Always derived from name, with null staying null; the matching setter discards its argument,
	 * so the value cannot drift from name.
	 */
	@SuppressWarnings("unused")
	private String getNameLower() {
			return (name != null ? name.toLowerCase() : null);
	}
	
	@SuppressWarnings("unused")
	private void setNameLower(String nameLower) {
		// intentionally empty
	}

	public String getActivity() {
		return activity;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	
	@SuppressWarnings({ "SimplifiableIfStatement", "unused" })
	public String getNameForDisplay() {
			// Falls back from an empty display name to the name, for example displayName "" and
			// name "scan" give "scan"; with both null or empty the result is "".
			if(displayName != null && !displayName.isEmpty()) {
				return displayName;
			} else {
				return (name != null && !name.isEmpty()) ? name : "";
			}
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	public String getConfigurationHelperClass() {
		return configurationHelperClass;
	}

	public void setConfigurationHelperClass(String configurationHelperClass) {
		this.configurationHelperClass = configurationHelperClass;
	}

	/**
	 * Returns null both for an unknown name and for a parameter whose value is null.
	 */
	public String getParameter(String parameterName) {
			StepParameter param = parameters.get(parameterName);
			if (param != null)
				return param.getValue();
			return null;
	}

	public void setParameter(String parameterName, String value, boolean required) {
			// Only this setter checks the flag; addParameter, clearParameters and
			// copyParametersFrom change the map without it.
			if (!allowConfiguration)
				throw new IllegalStateException("Configuration changes not allowed at this time!");
			if (parameterName == null || parameterName.isEmpty())
				throw new IllegalArgumentException("name is empty or null");
 			parameters.put(parameterName, new StepParameter(parameterName, value, required));
	}
	
	public void setAllowConfiguration(boolean allowConfiguration) {
		this.allowConfiguration = allowConfiguration;
	}

	public Collection<StepParameter> getAllParameters() {
		return parameters.values();
	}

	public void clearParameters() {
		parameters.clear();
	}

	public void addParameter(StepParameter parameter) {
		// Keyed by the parameter's own name, so an existing parameter with that name is replaced.
		parameters.put(parameter.getName(), parameter);
	}
	
	@SuppressWarnings("unused")
	private Map<String, StepParameter> getParameterMap() {
		return parameters;
	}
	
	@SuppressWarnings("unused")
	private void setParameterMap(Map<String, StepParameter> parameters) {
		this.parameters = parameters;
	}

	public StepSecurityType getSecurityType() {
		return security;
	}

	public void setSecurityType(StepSecurityType security) {
		this.security = security;
	}

	public CustomPermission getCustomPermission() {
		return customPermission;
	}

	public void setCustomPermission(CustomPermission permission) {
		customPermission = permission;
	}

	public void removeCustomPermission() {
		customPermission = CustomPermission.INSTANCE_ALL_STEPS;
	}

	/**
	 * Resets the permission to the default, and returns true if the given permission was the current one.
	 */
	public boolean removeCustomPermission(CustomPermission permission) {
		// The match is worked out before the reset, because the permission is reset to the default
		// whether or not it matched.
		boolean result = (permission != null && permission.equals(customPermission));
		removeCustomPermission();
		return result;
	}

	public boolean hasCustomPermission() {
		// A null permission counts as no custom permission, the same as the all-steps default.
		return customPermission != null && !CustomPermission.INSTANCE_ALL_STEPS.equals(customPermission);
	}

	public StepConfigurationImpl getConfiguration() {
		return configuration;
	}

	public void setConfiguration(StepConfigurationImpl configuration) {
		this.configuration = configuration;
	}

	/********** Methods for backups and duplication **********/

	/**
	 * Creates a copy of this step belonging to the given backup workflow.
	 * For all other uses, use {@link #duplicateInJob(daltetec.model.workflow.WorkflowImpl, java.util.Map, scanclient.model.Job)}.
	 */
	public abstract StepImpl backupInWorkflow(WorkflowImpl workflow);

	/**
	 * Creates a copy of this step for a running Job (NOT a workflow).
	 */
	public abstract StepImpl duplicateInJob(WorkflowImpl newWorkflow, Map<StepImpl, StepImpl> oldToNewSteps, Job job);

	/**
	 * Either non-empty parameters or a non-empty configuration makes the step count as customised.
	 */
	public boolean hasCustomConfiguration() {
		return (parameters != null && !parameters.isEmpty()) ||
				(configuration != null && !configuration.isEmptyConfiguration());
	}

	@Override
	public StepImpl backup() {
		// The copy gets a fresh map before parameters are added, so filling it cannot alter the
		// map this step still holds.
		StepImpl n = (StepImpl) super.backup();
		n.parameters = new HashMap<>(parameters.size());
		for(StepParameter p : parameters.values())
			n.addParameter(p.backup());
		n.configuration = (configuration != null) ? configuration.backup() : null;
		return n;
	}

	protected StepImpl duplicate(Job job) {
		StepImpl n = (StepImpl) super.clone();
		n.parameters = new HashMap<>(parameters.size());
		for(StepParameter p : parameters.values())
			n.addParameter(p.backup());
		// Unlike backup(), the configuration is duplicated for the given job rather than backed
		// up.
		n.configuration = (configuration != null) ? configuration.duplicateInJob(job) : null;
		return n;
	}

	/**
	 * Compares only name and activity.
	 */
	public boolean equalsAsStepType(StepImpl other) {
			if (other == null)
				return false;

			// equality comparison of names for step types
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name)) {
				return false;
			}

			// equality comparison of activity
			if (activity == null) {
				if (other.activity != null)
					return false;
			} else if (!activity.equals(other.activity)) {
				return false;
			}
			return true;
	}

	public boolean equalsAsGraph(StepImpl other, Set<StepImpl> otherStepsChecked) {
			if (other == null)
				return false;
			// keep from looping forever when comparing circular step configurations
			if (otherStepsChecked.contains(this))
				return true;
			if (!equalsAsStepType(other))
				return false;
			if (!this.getClass().equals(other.getClass()))
				return false;
			return true;
	}

	/**
	 * The other step must not be null; its fields are read without a check.
	 */
	public boolean equalsWithStep(StepImpl other, Set<StepImpl> otherStepsChecked) {
			// equality comparison of displayNames
			if (displayName == null) {
				if (other.displayName != null)
					return false;
			} else if (!displayName.equals(other.displayName)) {
				return false;
			}

			// equality comparison of parameters
			if (parameters != other.parameters) {
				if (parameters == null)
					return false;
				else if (other.parameters == null)
					return false;
				else {
					if (this.parameters.size() != other.parameters.size())
						return false;
					for (String key : this.parameters.keySet()) {
						StepParameter param = this.parameters.get(key);
						StepParameter otherParam = other.parameters.get(key);
						if (param == otherParam)
							continue;
						if (param == null || otherParam == null)
							return false;
						if (!param.equals(otherParam))
							return false;
					}
				}
			}

			// check security flag
			if (security != other.security)
				return false;
			// check custom permission
			if (customPermission != other.customPermission) {
				if (customPermission == null)
					return false;
				else if (!customPermission.equals(other.customPermission))
					return false;
			}

			// equality comparison of step configuration
			if (configuration != other.configuration) {  // if both are null, this takes care of it
				if (configuration == null)
					return false;  // they differ, so at most one is null
				else if (!configuration.equalsWithStepConfiguration(other.configuration))
					return false;
			}

			// equality comparison of configurationHelperClass
			return GUtil.objectEquals(configurationHelperClass, other.configurationHelperClass);
	}

	/**
	 * Replaces this step's parameters with the entries of {@code other}'s parameter map.
	 * The parameter objects themselves are shared, not copied.
	 */
	public void copyParametersFrom(StepImpl other) {
		// A new map means later puts or clears on this step leave the other step's map alone; the
		// StepParameter objects stay shared.
		this.parameters = new HashMap<>(other.parameters.size());
		this.parameters.putAll(other.parameters);
	}

	/**
	 * Replaces this step's configuration with a duplicate of {@code other}'s configuration for the given job.
	 */
	public void copyStepConfigurationFrom(StepImpl other, Job job) {
		if (other.configuration == null) {
			this.configuration = null;
		} else {
			this.configuration = other.configuration.duplicateInJob(job);
		}
	}

	/**
	 * Copies the custom permission of {@code other} into this, only for user security steps.
	 */
	public void copyCustomPermissionsFrom(StepImpl other) {
		// SYSTEM steps keep their own permission even when the other step has a custom one.
		if (this.security == StepSecurityType.USER)
			this.customPermission = other.getCustomPermission();
	}

	/**
	 * Copies the configuration helper class name of {@code other} into this.
	 */
	public void copyConfigurationHelperFrom(StepImpl other) {
		this.configurationHelperClass = other.configurationHelperClass;
	}

	public boolean hasRequiredScript() {
			String script = (getConfiguration() != null) ? getConfiguration().getScript() : null;
			// getActivity() must not be null here, or this throws a NullPointerException.
			if (getActivity().equals("com.miriria.runscript.server")) {
					if (StringUtils.nullOrEmpty(script))
						return false;  // instantly invalid
					if(!ScriptUtils.functionExistsAndHasReturn(script, "executeOnServer", false))
						return false;
					return true;
			} else if (getActivity().equals("com.miriria.infuse.send.feedback")) {
					if (StringUtils.nullOrEmpty(script))
						return false;  // instantly invalid
					if(!ScriptUtils.functionExistsAndHasReturn(script, "sendFeedbackMessages", false))
						return false;
					return true;
			} else if (this instanceof BranchingStepImpl) {
					ReviewStepConfiguration stepConfig = WorkflowUtils.getReviewStepConfiguration(this);
					// A review step that has a default rejection step or rejection reasons needs
					// no script when exactly one outgoing step is not tied to a rejection reason.
					if(stepConfig != null &&
								(stepConfig.getRejectionDefaultStep() != null || (stepConfig.getRejectionReasonMap() != null && !stepConfig.getRejectionReasonMap().isEmpty()))) {
						// otherwise fall through to the remaining checks
						if(((BranchingStepImpl)this).getStepsNotMappedToRejectionReason().size() == 1)
							return true;
					}
					// Custom actor steps are valid without a script.
					if (WorkflowUtils.isCustomActorStep(this))
						return true;
					if (StringUtils.nullOrEmpty(script))
						return false;  // instantly invalid
					if(!ScriptUtils.functionExistsAndHasReturn(script, "getBranchName", true))
						return false;
					return true;
			}
			// Activities not listed above never need a script.
			return true;
	}
}
