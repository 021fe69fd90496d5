/*
 * Holds the print page setup (orientation and margins) and the scaling settings (a percentage
 * scale or a fit to some pages wide and tall), backed by the plugin preference store. The
 * constructor always reads orientation and margins from the current preferences. It reads scaling
 * either from the store defaults or from the current values. Callers then change fields through
 * the setters and call savePreference, which writes all nine keys back.
 */
package com.talrero.process.editor.print;

import com.talrero.process.editor.ProcessEditorPlugin;
import com.talrero.process.editor.utils.IProcessEditorConstants;

import net.sf.paperclips.Margins;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Holds the page setup and scaling settings used for printing, read from
 * and saved to the plugin preference store.
 */
public class PageInfo implements IProcessEditorConstants{
  
  /**
   * convertPointsToInches divides by this value, so 144 points gives "2.0" and 36 gives "0.5".
   */
  public static final int PIXEL_PER_INCH = 72; // points per inch
  public static final double PIXEL_PER_DPI = 0.12;
  public static String convertPointsToInches(int points) {
    double dVal = points / new Integer(PIXEL_PER_INCH).doubleValue();
    return Double.toString(dVal);
  }
  
  // Page Setup
  protected Margins margins;
  protected boolean portrait;
  //Scaling
  protected boolean ratioScale;
  /**
   * Scale as a fraction, where 1.0 means 100 percent; the percentage accessors multiply or divide
   * by 100.
   */
  protected double scaleValue;
  protected int widthFit;
  protected int heightFit;
  
  /**
   * This field is initialised before the constructor body runs, so loadPreference and the scaling
   * loaders can read from it.
   */
  protected IPreferenceStore store = ProcessEditorPlugin.getDefault().getPreferenceStore();


  public PageInfo(boolean defaultScaling) {
    loadPreference();
    // Passing true takes the store's default scaling instead of the saved scaling, while margins
    // and orientation come from the saved values in both cases.
    if (defaultScaling)
      defaultScaling();
    else
      loadScalingPerference();
  }

  
  public Margins getMargins() {
    return margins;
  }

  public void setMargins(Margins margins) {
    this.margins = margins;
  }

  public boolean isPortrait() {
    return this.portrait;
  }


  public void setIsPortrait(boolean portrait) {
    this.portrait = portrait;
  }
 
  public boolean isPercentageScale() {
    return this.ratioScale;
  }


  public void setIsPercentageScale(boolean ratioScale) {
    this.ratioScale = ratioScale;
  }
 
  public double getScaleValue() {
    return scaleValue;
  }
  
  public int getScalePercentage() {
    // Truncates toward zero, so a scale of 1.25 gives 125 and 0.999 gives 99.
    return (int)(getScaleValue() * 100);
  }
  
  public void setScaleValue(double scaleValue) {
    this.scaleValue = scaleValue;
  }
  
  public void setScalePercentage(int scalePercentage) {
    // The cast comes before the division so that integer division does not drop the fraction; for
    // example, 75 gives 0.75.
    this.scaleValue = (double) scalePercentage / 100;
  }
  
  public int getWidthFit() {
    return widthFit;
  }

  public void setWidthFit(int pagesWide) {
    this.widthFit = pagesWide;
  }
  
  public int getHeightFit() {
    return heightFit;
  }

  public void setHeightFit(int pagesTall) {
    this.heightFit = pagesTall;
  }
  
  protected void loadPreference() {
    setIsPortrait(this.store.getBoolean("pref_orientation_portrait"));
    // Each reload builds a new Margins object, so a margins object returned earlier by getMargins
    // is not changed by it.
    this.margins = new Margins();
    this.margins.left = this.store.getInt("pref_page_margin_left");
    this.margins.right = this.store.getInt("pref_page_margin_right");
    this.margins.top = this.store.getInt("pref_page_margin_top");
    this.margins.bottom = this.store.getInt("pref_page_margin_bottom");
  }
  
  protected void defaultScaling() {
    setIsPercentageScale(this.store.getDefaultBoolean("pref_is_percentage_scale"));
    setScaleValue(this.store.getDefaultDouble("pref_scale_value"));
    setWidthFit(this.store.getDefaultInt("pref_fit_pages_wide"));
    setHeightFit(this.store.getDefaultInt("pref_fit_pages_tall"));
  }
    
  protected void loadScalingPerference() {
    setIsPercentageScale(this.store.getBoolean("pref_is_percentage_scale"));
    setScaleValue(this.store.getDouble("pref_scale_value"));
    setWidthFit(this.store.getInt("pref_fit_pages_wide"));
    setHeightFit(this.store.getInt("pref_fit_pages_tall"));
  }

  public void savePreference() {
    this.store.setValue("pref_orientation_portrait", isPortrait());
    this.store.setValue("pref_is_percentage_scale", isPercentageScale());
    this.store.setValue("pref_scale_value", getScaleValue());
    this.store.setValue("pref_fit_pages_wide", getWidthFit());
    this.store.setValue("pref_fit_pages_tall", getHeightFit());
    // margins must be non-null here; the constructor sets it through loadPreference.
    this.store.setValue("pref_page_margin_left", margins.left);
    this.store.setValue("pref_page_margin_right", margins.right);
    this.store.setValue("pref_page_margin_top", margins.top);
    this.store.setValue("pref_page_margin_bottom", margins.bottom);
  }



}
