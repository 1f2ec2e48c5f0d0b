import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuRenderer {

	static int firstVisible = 0;

	static int lastVisible = 0;

	static int pageStart = 0;

	static int pageEnd = 0;

	static int pageIndex = 0;

	static byte mode;

	static boolean needsRedraw = true;

	static int itemCount = 0;
	
	static int selection = 0;

	static boolean needsInit = true;

	static Image background;

	/**
	 * Apenas desenha as opções iniciais com suas respectivas mudanças de cores.
	 */
	public static void drawOptions(Graphics g, String[] options, int x, int x2,
			byte selected) {

		for (int i = 0; i < options.length; i++) {
			// selected is 1-based, so 0 highlights nothing. Rows sit 14 pixels apart starting at y
			// 8, which puts index 2 at y 36.
			if (i == selected - 1) {
				g.setColor(0xff0000);
				// Concatenating with "" turns a null entry into the text "null" instead of
				// failing.
				g.drawString("" + options[i], x, (i * 14) + 8, Graphics.TOP
						| Graphics.HCENTER);
			} else {
				g.setColor(0xffffff);
				g.drawString("" + options[i], x, (i * 14) + 8, Graphics.TOP
						| Graphics.HCENTER);
			}
		}
	}

	public static void resetState() {
		firstVisible = 0;
		lastVisible = 0;
		pageStart = 0;
		pageEnd = 0;
		// Only the scroll window is cleared and a redraw requested. Selection, pageIndex and mode
		// keep their values.
		needsRedraw = true;
	}

	/**
	 * Desenha o texto já quebrado em linhas (fins de linha em _breakLines),
	 * mostrando até _step linhas a partir da linha _shift.
	 * 
	 * @return 1 se todas as linhas cabem, 8 se chegou ao fim do texto, 2 se
	 *         está no início, 0 caso contrário.
	 */
	public static byte drawWrappedText(Graphics _g, Vector _breakLines,
			String _str, int x, int y, int width, int height, byte gap,
			int _xGap, int _yGap, int _shift, int _step) {

		int lineCount = _breakLines.size();

		int _n = _shift + _step;

		int _i = _shift;

		byte result = 0;

		// Order matters here. A text that fits on one page reports 1 before the end and start
		// cases are tested.
		if (lineCount <= _step) {
			_n = lineCount;
			_i = 0;
			result = 1;
		} else if (_n >= lineCount) {
			_n = lineCount;
			result = 8;
		} else if (_i <= 0) {
			_i = 0;
			_shift = 0;
			_n = _shift + _step;
			result = 2;
		}

		for (int i = _i; i < _n; i++) {

			if (i == 0)
				_g.drawString(_str.substring(0, ((Integer) _breakLines
						.elementAt(i)).intValue()),
						_xGap,
						_yGap + ((i - _shift) * gap),
						Graphics.TOP | Graphics.LEFT
								);
			else
				_g.drawString(_str.substring((((Integer) _breakLines
						.elementAt(i - 1)).intValue()), ((Integer) _breakLines
						.elementAt(i)).intValue()),
						_xGap,
						_yGap + ((i - _shift) * gap),
						Graphics.TOP | Graphics.LEFT

				);

		}

		return result;
	}

}
