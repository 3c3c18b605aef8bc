package scanclient.model.index;

/**
 * Index class of folders; shared by the jobs that use it.
 */
public class FolderClass extends IndexClass {

	private static final long serialVersionUID = 3915436468155117370L;

	public FolderClass() {
	}

	public FolderClass(String name) {
		this.name = name;
	}
}
