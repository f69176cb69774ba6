/*
 * Constants shared by the activities; the four request codes differ, so a result can be matched to
 * the request that started it.
 */
package byron.tuya.Tool;

/**
 * Request codes of the activities TuYa starts for a result, and the folder under external
 * storage that holds the saved pictures and the crop's "temp" file.
 */
public class AppConst {

	public static final int FROM_GALLERY=1;
	public static final int FROM_CAMERA=2;
	public static final int FROM_WALLPAPER=3;
	public static final int FROM_PHOTOZOOM=4;

	// One level only: TuyaFileTool.creatSDDir makes a single folder.
	public static final String PIC_PATH="TuYa";
}
