/*
 * Builds a group-analysis table of responses for chemical formulas inside chromatogram areas.
 * compute() picks the areas and calls createData() once per area, and all records go into one
 * shared vector that is finally wrapped in a GroupAnalysisModel. For each area, createData()
 * expands the area's general formula into concrete formulas over an integer range and builds a
 * CLIC expression for each one. It evaluates that expression at every scan pixel inside the area
 * and sums the spectrum intensity around the formula's molecular weight. Failures are kept in
 * _exception rather than thrown, and cancellation is polled after each formula through the shared
 * ProgressState.
 */
package com.calmetra.util.GroupAnalysis;

import com.calmetra.GCArea;
import com.calmetra.MassSpectrum;
import com.calmetra.MultiChannelDataManager;
import com.calmetra.ProcessedScanSource;
import com.calmetra.autoprocessing.ProgressRunnable;
import com.calmetra.autoprocessing.ProgressState;
import com.calmetra.clic.CLIC;
import com.calmetra.clic.CLICExpressionEngine;
import com.calmetra.clic.ExpressionEngine;
import com.calmetra.ms.ChemicalFormulaUtil;
import com.calmetra.ms.MolecularWeightCalculator;
import com.calmetra.ms.SpectralScanSource;
import com.calmetra.report.AbstractSubReport;
import com.calmetra.report.PrintableTableModel;
import com.calmetra.report.ReportProperties;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.Vector;

import javax.script.ScriptContext;
import javax.script.ScriptException;

/**
 * Computes the responses of the chemical formulas of each group within the selected areas.
 */

public class GroupAnalysisReport extends AbstractSubReport implements ProgressRunnable
{
    private MultiChannelDataManager _mcdm;
    private List<GCArea> _areas = null;
    private ProgressState _ps;
    private Exception _exception;
    private boolean _isCanceled;
    private GroupAnalysisModel _tableModel = null;
    private Vector<Object> _params;

    public static final String DEF_DECIMAL_PLACES = "0,0,2,2,2,2";
    public static final String DEF_COLUMN_NAMES = "Group Name,Chemical Name,Retention I,Retention II,Quantifier,Response";

    /**
     * Shared by all instances and matched by position: six column names line up with the six
     * decimal-place counts below.
     */
    public static Vector<String> _columnNames = parseColumnNamesToVector(DEF_COLUMN_NAMES);
    public static Vector<Integer> _decimalPlaces = parseDecimalPlacesToVector(DEF_DECIMAL_PLACES);

    public GroupAnalysisReport(MultiChannelDataManager mcdm, Vector<Object> params)
    {
        _mcdm = mcdm;
        _ps = new ProgressState();
        _isCanceled = false;
        _params = params;
    }

    public GroupAnalysisReport(MultiChannelDataManager mcdm, Vector<Object> params, List<GCArea> areas)
    {
        this(mcdm, params);
        _areas = areas;
    }

    /**
     * Uses the parameters given to the constructor and passes null properties. A caught exception
     * is kept for getRuntimeError(), so _ps.done() is still reached after it.
     */
    public void run()
    {
        _ps.start();
        try
        {
            compute(null, _params);
        }
        catch (Exception e)
        {
            _exception = e;
        }

        _ps.done();
    }

    public ProgressState getProgressState()
    {
        return _ps;
    }

    public Exception getRuntimeError()
    {
        return _exception;
    }

    /**
     * Puts a backslash before regex metacharacters so the text can be matched literally by
     * replaceAll, for example "C(H)" becomes "C\(H\)".
     */
    private String escapeRegExp(String searchStr)
    {
        String regExpRes = "\\[]^$.|+(){}*";
        for (int i = 0; i < regExpRes.length(); i++)
        {
            String symbol =  "\\" + regExpRes.substring(i,i+1);
            searchStr = searchStr.replaceAll(symbol, "\\" + symbol);
        }
        return searchStr;
    }

    /**
     * Appends one record per concrete formula to dataRecord. Formulas with no response are skipped
     * unless reportAll is true.
     */
    private void createData(GCArea area, int from, int to, Point2D.Double tolerance, String globalExpression, Vector<GroupAnalysisDataRecord> dataRecord, Boolean reportAll)
    {
        // With no global expression, "1" is used, which is non-zero wherever it is evaluated.
        if(globalExpression==null || globalExpression.isEmpty())
            globalExpression = "1";

        String groupName = area.getCompoundName();
        String generalformula = area.getGroupName();
        // The compound name labels the rows, and the general formula is used when the compound
        // name is empty.
        if (groupName.isEmpty()) groupName = generalformula;

        // Escaped so that, in the formula loop, each literal occurrence of the general formula in
        // the expression can be replaced.
        String generalFormulaPattern = escapeRegExp(generalformula);

        CLIC qClic = area.getQualifierCLIC();
        String qClicExpression = qClic.getCLICExpression();
        if(qClicExpression==null )
            qClicExpression="";
        else
            qClicExpression = qClicExpression.trim();

        Vector<String> formulas = null;
        try
        {
            // Without a qualifier CLIC, the lowercased global expression is the template:
            // "<group>" becomes the general formula and "{group}" becomes its molecular-weight
            // string for the from..to range.
            if (qClicExpression.isEmpty()) // if there is no CLIC specify it from global CLIC and mass
            {
                if ("".equals(globalExpression))
                    return;
                globalExpression = globalExpression.toLowerCase();
                qClicExpression = globalExpression.replaceAll("<group>", generalformula);
                qClicExpression = qClicExpression.replaceAll(escapeRegExp("{group}"), ChemicalFormulaUtil.getMolecularWeightString(generalformula, from, to));
            }
            // On a ParseException the error is stored, formulas stays null, and the area
            // contributes no records.
            formulas = ChemicalFormulaUtil.getChemicalFormulas(generalformula, from, to);
        }
        catch (ParseException e)
        {
            _exception=e;
        }
        if (formulas == null)
            return;
        _ps.setIndeterminate(false);
        // Progress steps are reset for each area to its number of formulas.
        _ps.setNumberOfSteps(formulas.size(),0);
        for(String formula : formulas)
        {
            String ex = qClicExpression.replaceAll(generalFormulaPattern, formula);
            CLIC clic = new CLIC(null, ex, null);
            String clicExpression = CLIC.preprocess(clic.getCLICExpression(), clic.getMassSpectrum());
            List<String> parsedExpression = null;
            try
            {
                // A compile failure stores the error and abandons the remaining formulas of this
                // area only; compute() moves on to the next area.
                parsedExpression = CLICExpressionEngine.getSystemEngine().compile(clicExpression).getParsedExpression();
            }
            catch (ScriptException e)
            {
                _exception = e;
                return;
            }
            ExpressionEngine.CompiledExpression expression = new ExpressionEngine.CompiledExpression(CLICExpressionEngine.getSystemEngine(), parsedExpression);
            SpectralScanSource scanSource = (SpectralScanSource) _mcdm.getMainScanSource();
            int shift = _mcdm.getTotalShift();
            ProcessedScanSource shiftedSource = new ProcessedScanSource(scanSource, shift);
            
            int sourceLength = scanSource.length();
            int col2Length = _mcdm.getChromatogram().getCol2Length();
            
            double mw = MolecularWeightCalculator.getWeight(formula);
            // calculate response
            double response = 0;
            double max = Double.NEGATIVE_INFINITY;
            int ret1 = 0;
            int ret2 = 0;
            
            for (int i = 0; i < sourceLength; i++)
            {
                int shiftedScanIndex = shiftedSource.getShiftedIndex(i);
                int dataIndex =  _mcdm.getChromatogram().getPixelIndex(shiftedScanIndex);
                
                // The pixel index is row-major with col2Length entries per first-column position:
                // with col2Length 200, index 1050 gives col1Pixel 5 and col2Pixel 50.
                int col1Pixel = dataIndex / col2Length;
                int col2Pixel = dataIndex % col2Length;

                double result = 0.0;
                // isInBlob takes the second-column pixel first.
                if(area.isInBlob(col2Pixel, col1Pixel))
                {             
                    ScriptContext context = CLICExpressionEngine.createContext(_mcdm, col1Pixel, col2Pixel);
                    try
                    {
                        // The value is converted through its string form, so a non-numeric result
                        // throws, is recorded, and leaves result at 0.
                        result = Double.parseDouble(String.valueOf(expression.eval(context)));
                    }
                    catch(Exception e)
                    {
                        _exception = e;
                    }
                }
                // The expression acts as a gate: any non-zero, non-NaN value, including a negative
                // one, admits the scan.
                if(result != 0 && !Double.isNaN(result))
                {
                    MassSpectrum ms = null;
                    try {
                        ms = scanSource.get(i);
                    } catch (IOException e) {
                        _exception = e;
                    }
                    if(ms != null)
                    {
                        // The window is asymmetric: X is subtracted and Y added, so mw 128.17 with
                        // tolerance (0.5, 0.3) sums intensity over 127.67..128.47.
                        double intensity = ms.getIntensity(mw - tolerance.getX(), mw + tolerance.getY());
                        response += intensity;
                        // Retention is taken at the single scan with the highest intensity, and
                        // strict comparison keeps the first scan on ties.
                        if(intensity > max)
                        {
                            max = intensity;
                            ret1 = col1Pixel;
                            ret2 = col2Pixel;
                        }
                    }
                }
            }

            // Pixel retention positions are converted to times only for formulas with a positive
            // summed response; with reportAll, empty formulas get NaN times and zero response.
            if(response > 0)
            {
                double ret1_time = _mcdm.getFirstColumnValueInTime(ret1); 
                double ret2_time = _mcdm.getSecondColumnValueInTime(ret2);
                GroupAnalysisDataRecord data = new GroupAnalysisDataRecord(groupName, formula, ret1_time, ret2_time, mw, response);
                dataRecord.add(data);
            } else if(reportAll)
            {
                GroupAnalysisDataRecord data = new GroupAnalysisDataRecord(groupName, formula, Double.NaN, Double.NaN, mw, 0.0);
                dataRecord.add(data);
            }
            // Cancellation is checked after each formula. Setting _isCanceled also stops compute()
            // before the next area.
            _ps.nextStep();
            if (_ps.isCancelRequested())
            {
                _isCanceled =true;
                break;
            }
        }
    }

    /**
     * Methods accept parameters in the following order:
     * lower bound of the formula range (Integer)
     * upper bound of the formula range (Integer)
     * CLIC expression (String)
     * mass tolerance (Point2D.Double)
     * report all groups (Boolean)
     * @param properties
     * @param params
     */
    public void compute(ReportProperties properties, Vector<?> params)
    {
        // Casts follow the parameter order documented above, so a wrong type or too short a vector
        // throws before any area is processed.
        _ps.setDescription("Computing...");
        int i = 1; // step number
        //Parse parameters
        int from = (Integer) params.get(0);
        int to = (Integer) params.get(1);
        String clicExpression = (String) params.get(2);
        Point2D.Double tolerance = (Point2D.Double) params.get(3);
        Boolean reportAll = (Boolean) params.get(4);
        
        // Areas are chosen in a fallback order: the constructor list, then the editor's selected
        // areas, then every area in the blob table.
        List<GCArea> selectedAreas = _areas;
        if(selectedAreas == null || selectedAreas.size() == 0)
            selectedAreas = _mcdm.getBaseImage().getEditView().getSelectedAreasVector();
        
        if(selectedAreas==null || selectedAreas.size() == 0)
            selectedAreas =  _mcdm.getBlobTableModel().getAreas();
        
        Vector<GroupAnalysisDataRecord> dataRecord = new Vector<GroupAnalysisDataRecord>();
        for(GCArea area : selectedAreas)
        {
            if(_isCanceled)
                break;
            // Labels progress such as "Step 2/5: " followed by the area's group name.
            String description = "Step " +  i + "/" + selectedAreas.size() + ": " + area.getGroupName();
            i++;
            _ps.setDescription(description);
            createData(area, from, to, tolerance, clicExpression, dataRecord, reportAll);
        }
        // The model is built even after cancellation, holding the records collected up to that
        // point.
        _tableModel = new GroupAnalysisModel(dataRecord, _columnNames, _decimalPlaces);
    }

    @Override
    public boolean isProgressCanceled()
    {
        return _isCanceled;
    }

    /**
     * Returns internal table model utilized by this report
     * @return table model constructed using internal storage vector
     */
    public PrintableTableModel getDataTable()
    {
        return _tableModel;
    }

    /**
     * Returns internal storage vector utilized by this report
     * @return storage vector containing data records to be reported
     */
    public Vector<GroupAnalysisDataRecord> getDataStorageVector()
    {
        // Valid only after compute() has built the table model, because this reads through
        // _tableModel.
        return _tableModel.getGroupAnalysisData();
    }

    /**
     * {@inheritDoc}
     */
    public int getType()
    {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    public String getCaption()
    {
        return "Group Analysis";
    }

    /**
     * Splits on commas without trimming, so spaces around names are kept.
     */
    public static Vector<String> parseColumnNamesToVector(String columnNames)
    {
        String[] names = columnNames.split(",");
        Vector<String> colNames = new Vector<String>(names.length);
        for (int i = 0; i < names.length; i++) {colNames.add(names[i]);}
        return colNames;
    }

    public static Vector<Integer> parseDecimalPlacesToVector(String decimalPlaces)
    {
        // Each piece must be a plain integer: a value with surrounding spaces, such as " 2", makes
        // Integer.parseInt throw NumberFormatException.
        String [] decimalString = decimalPlaces.split(",");
        Vector<Integer> decimals = new Vector<Integer>();
        for (int i = 0; i < decimalString.length; i++)
            {decimals.add(Integer.parseInt(decimalString[i]));}
        return decimals;
    }
}
