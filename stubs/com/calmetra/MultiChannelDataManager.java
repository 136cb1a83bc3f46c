// Stands in for the CalmeTra host.
package com.calmetra;

import com.calmetra.ms.SpectralScanSource;

import java.awt.geom.Point2D;
import java.util.List;

/**
 * A GC×GC image: col2Length scans a modulation, each a pixel of the image.
 */
public class MultiChannelDataManager {

	private final SpectralScanSource _source;
	private final Chromatogram _chromatogram;
	private final double _period;
	private final int _totalShift;
	private final Point2D.Double _tolerances;
	private final BlobTableModel _blobTable;
	private final BaseImage _baseImage;

	public MultiChannelDataManager(SpectralScanSource source, int col2Length, double period,
	        int totalShift, Point2D.Double tolerances, List<GCArea> areas, List<GCArea> selected) {
		_source = source;
		_chromatogram = new Chromatogram(col2Length);
		_period = period;
		_totalShift = totalShift;
		_tolerances = tolerances;
		_blobTable = areas == null ? null : new BlobTableModel(areas);
		_baseImage = new BaseImage(new EditView(selected));
	}

	public SpectralScanSource getMainScanSource() {
		return _source;
	}

	public int getTotalShift() {
		return _totalShift;
	}

	public Point2D.Double getMsBinTolerances() {
		return _tolerances;
	}

	public Chromatogram getChromatogram() {
		return _chromatogram;
	}

	public BlobTableModel getBlobTableModel() {
		return _blobTable;
	}

	public BaseImage getBaseImage() {
		return _baseImage;
	}

	/**
	 * Minutes at the start of the modulation col1.
	 */
	public double getFirstColumnValueInTime(int col1) {
		return col1 * _period / 60;
	}

	/**
	 * Seconds into the modulation at col2.
	 */
	public double getSecondColumnValueInTime(int col2) {
		return col2 * _period / _chromatogram.getCol2Length();
	}

	public static class Chromatogram {

		private final int _col2Length;

		Chromatogram(int col2Length) {
			_col2Length = col2Length;
		}

		public int getCol2Length() {
			return _col2Length;
		}

		/**
		 * The image holds every scan, so a scan's pixel index is the scan index.
		 */
		public int getPixelIndex(int scan) {
			return scan;
		}
	}

	public static class BlobTableModel {

		private final List<GCArea> _areas;

		BlobTableModel(List<GCArea> areas) {
			_areas = areas;
		}

		public List<GCArea> getAreas() {
			return _areas;
		}
	}

	public static class BaseImage {

		private final EditView _editView;

		BaseImage(EditView editView) {
			_editView = editView;
		}

		public EditView getEditView() {
			return _editView;
		}
	}

	public static class EditView {

		private final List<GCArea> _selected;

		EditView(List<GCArea> selected) {
			_selected = selected;
		}

		public List<GCArea> getSelectedAreasVector() {
			return _selected;
		}
	}
}
