package daltetec.model.release;

/**
 * Info provider that also gives the index fields of every index class reachable from the released
 * one (batch, folders, documents), keyed by index class.
 */
public interface IInfoProvider2 extends IInfoProvider
{
	public static interface IndexClassInfo
	{
		public String getName();
		/** How many levels above the released index class this one sits. */
		public int getLevelsAbove();
		public IInfoProvider.IndexClassType getType();
	}

	public java.util.Map<IndexClassInfo, java.util.List<IInfoProvider.IField>> getMultiIndexFieldsInformation();
}
