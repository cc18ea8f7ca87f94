/*
 * Spatial index for hit-testing keys: the keyboard area is split into rows × columns cells, and
 * each cell keeps the keys whose centers lie near any of its corners. keyAt maps a point to its
 * cell and checks only that cell's keys for containment, so a lookup does not scan every key. The
 * cell lists are built once in the constructor, from the key positions at that moment.
 */
package com.brivirel.emojikeypad.keyboard.model;

import java.util.List;

public class KeyGrid {
	private int width, height;
	private int rows, columns;
	private int cellWidth, cellHeight;
	private BaseKey[][] cells;
	private int threshold;

	public KeyGrid(int width, int height, int rows, int columns,
			List<? extends BaseKey> keys) {

		this.width = width;
		this.height = height;
		this.rows = rows;
		this.columns = columns;
		this.cells = new BaseKey[rows * columns][];
		// Square of 1.5 times the larger cell side, so it can be compared with squared distances;
		// e.g. 1080×600 in 10 columns and 4 rows gives 150 × 1.5 = 225, so 50625.
		this.threshold = (int) Math.pow(
				Math.max(width / columns, height / rows) * 1.5f, 2);

		buildCells(keys);
	}

	private void buildCells(List<? extends BaseKey> keys) {
		// Ceiling division so the cells cover the whole area: 1080 wide in 10 columns gives 108,
		// 1085 gives 109.
		this.cellWidth = (width + columns - 1) / columns;
		this.cellHeight = (height + rows - 1) / rows;

		// Scratch buffer reused for every cell; a cell can hold at most all keys.
		BaseKey[] result = new BaseKey[keys.size()];

		for (int x = 0; x < columns * cellWidth; x += cellWidth) {
			for (int y = 0; y < rows * cellHeight; y += cellHeight) {
				BaseKey key;
				int count = 0;
				for (int i = 0; i < keys.size(); ++i) {
					key = keys.get(i);
					if (squaredDistance(key, x, y) < threshold
							|| squaredDistance(key, x + cellWidth - 1, y) < threshold
							|| squaredDistance(key, x + cellWidth - 1, y
									+ cellHeight - 1) < threshold
							|| squaredDistance(key, x, y + cellHeight - 1) < threshold) {

						result[count++] = key;
					}
				}

				BaseKey[] cellKeys = new BaseKey[count];
				System.arraycopy(result, 0, cellKeys, 0, count);
				cells[(y / cellHeight) * columns + (x / cellWidth)] = cellKeys;
			}
		}
	}

	private int squaredDistance(BaseKey key, int x, int y) {
		int rx = (key.left + key.width / 2 - x);
		int ry = (key.top + key.height / 2 - y);
		return rx * rx + ry * ry;
	}

	public BaseKey keyAt(int x, int y) {
		if (x < 0 || y < 0) {
			return null;
		}
		int idx = ((y / cellHeight) * columns + (x / cellWidth));
		if (idx >= cells.length) {
			return null;
		}
		for (BaseKey key : cells[idx]) {
			if (containsPoint(x, y, key)) {
				return key;
			}
		}
		return null;
	}

	private boolean containsPoint(int x, int y, BaseKey key) {
		return x >= key.left && x < key.left + key.width && y >= key.top
				&& y < key.top + key.height;
	}
}
