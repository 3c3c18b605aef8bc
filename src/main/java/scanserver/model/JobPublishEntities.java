package scanserver.model;

import scanclient.model.DataSourceDef;
import scanclient.model.ScanProfile;
import scanclient.model.auth.Group;
import scanclient.model.auth.User;
import scanclient.model.auth.perm.Permission;

import daltetec.model.release.ReleaseDestination;

/**
 * Helper deciding which entities are not copied when a job gets published.
 */
public class JobPublishEntities {

	private final static IJobPublisher jobPublisher = new JobPublisher();

	/**
	 * @return the shared {@link IJobPublisher}
	 */
	public static IJobPublisher jobPublisher() {
		return jobPublisher;
	}

	public interface IJobPublisher {
		
		/**
		 * @param o any object
		 * @return true if the object should not be copied when a job is published.
		 */
		public boolean doNotCopyEntity(Object o);
	}

	private static class JobPublisher implements IJobPublisher {

		@Override
		public boolean doNotCopyEntity(Object object) {
			Class c = object.getClass();
			if(	c == DataSourceDef.class ||
				c == User.class ||
				c == Group.class ||
				c == ReleaseDestination.class ||
				c == ScanProfile.class ||
				object instanceof Permission
			) {
				return true;
			}
			return false;
		}
	}

}
