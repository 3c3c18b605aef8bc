package daltetec.graphics;

/**
 * The attributes of one image operation together with the image it produced.
 */
public class GraphicsOpResult extends ImgOpAttributes {

	private final MatWrapper result;

	public GraphicsOpResult(MatWrapper result) {
		this.result = result;
	}

	public MatWrapper getResult() {
		return result;
	}
}
