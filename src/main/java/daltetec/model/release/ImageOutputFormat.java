package daltetec.model.release;

/**
 * Image formats for export; PDF has no custom text, so it shows its constant name.
 */
public enum ImageOutputFormat
{
	TIF, MULTITIFF, PDF;

	@Override
	public String toString()
	{
		switch( this )
		{
			case TIF:
				return "Separate TIF file for each page";
			case MULTITIFF:
				return "Multipage TIF file for each document";
		}

		return super.toString();
	}
};
