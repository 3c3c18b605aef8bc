package daltetec.model.workflow;

import com.miriria.workflow.SecurityContext;

import scanclient.model.auth.User;

/**
 * Extends {@link com.miriria.workflow.SecurityContext} to add the
 * context of SCIP users.
 */
public class UserSecurityContext extends SecurityContext
{
	/**
	 * All three values are fixed at construction.
	 */
	private final User user;
	private final String userSessionId;
        private final boolean checkUserAccess;
	
	/**
	 * Arguments are stored as given, without null checks.
	 */
	public UserSecurityContext(User user, String userSessionId, boolean checkUserAccess)
	{
		this.user = user;
		this.userSessionId = userSessionId;
                this.checkUserAccess = checkUserAccess;
	}
	
	public User getUser()
	{
		return user;
	}
	
	public String getUserSessionId()
	{
		return userSessionId;
	}
        
        /**
         * It is possible to tell the workflow engine to take (or not take)
         * user access into account for a step.
         *
         * @return Whether user access should be checked along the way.
         */
        public boolean shouldCheckUserAccess()
        {
            // This flag is passed through unchanged from the constructor.
            return checkUserAccess;
        }
}
