/*
 * A JFace modal dialog for page orientation, scaling (a percentage or a number of pages wide) and
 * margins in inches, with every choice held in one PageInfo built from the constructor's flag.
 * createDialogArea builds three groups of widgets. Their listeners write each edit straight into
 * pageInfo, and initValues then copies pageInfo's state back into the radios and spinners. Margins
 * are shown in inches but stored in points, at 72 per inch rounded up. On OK, validateMargins
 * re-reads all four margin fields. The preference is saved and the dialog closed only if every
 * field holds a non-negative number; otherwise an error dialog names each bad field.
 */
package com.talrero.process.editor.print;

import net.sf.paperclips.Margins;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class PageSetup extends Dialog {

	private Composite composite;
	private Spinner scaleValue;
	private Spinner wideValue;
	private Spinner tallValue;
	private Button scale;
	private Button fit;
	private Button portRadio;
	private Button landRadio;
	final Display display;
	private Text leftValue;
	private Text rightValue;
	private Text topValue;
	private Text bottomValue;
	/**
	 * The one model behind every setting: widget listeners write into it as the user edits, and
	 * the public getters and setters read and change it directly.
	 */
	private PageInfo pageInfo;

	public PageSetup(final Shell parent, final boolean defaultScaling) {
		super(parent);

		this.pageInfo = new PageInfo(defaultScaling);
		this.display = parent.getDisplay();
		// Adds resizing and primary-modal blocking to the default dialog style, so the dialog can
		// be stretched and its parent shell takes no input while it is open.
		setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.PRIMARY_MODAL);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("PageSetup.title")); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		this.composite = (Composite) super.createDialogArea(parent);
		this.composite.setLayout(new GridLayout());
		this.composite.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL,
				true, true));

		// Both orientation radios share this group as their parent, which is what makes SWT treat
		// them as one mutually exclusive set.
		final Group orientationGroup = new Group(this.composite, SWT.NONE);
		orientationGroup
				.setText(Messages.getString("PageSetup.Orientation")); //$NON-NLS-1$
		orientationGroup.setLayout(new GridLayout());
		orientationGroup.setLayoutData(new GridData(
				SWT.FILL, SWT.FILL,
				true, false));

		this.portRadio = createRadioButton(orientationGroup,
				Messages.getString("PageSetup.Orientation.Portrait"), //$NON-NLS-1$
				new Listener() {
					@Override
					public void handleEvent(final Event event) {
						PageSetup.this.pageInfo.setIsPortrait(true);
					}
				});

		this.landRadio = createRadioButton(orientationGroup,
				Messages.getString("PageSetup.Orientation.Landscape"), //$NON-NLS-1$
				new Listener() {
					@Override
					public void handleEvent(final Event event) {
						PageSetup.this.pageInfo.setIsPortrait(false);
					}
				});

		// Create and layout the scaling group
		final Group scaleGroup = new Group(this.composite, SWT.NONE);
		scaleGroup.setText(Messages.getString("PageSetup.Scaling")); //$NON-NLS-1$
		// Three columns give each scaling mode one row: radio, spinner, then a trailing label ("%"
		// or "wide").
		scaleGroup.setLayout(new GridLayout(3, false));
		GridData gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		scaleGroup.setLayoutData(gData);

		this.scale = createRadioButton(scaleGroup,
				Messages.getString("PageSetup.Scaling.AdjustTo"), new Listener() { //$NON-NLS-1$
					@Override
					public void handleEvent(final Event event) {
						PageSetup.this.toggleScale();
					}
				});
		// The spinner works in whole percent from 25 to 400 in steps of 5, but PageInfo receives a
		// fraction: a selection of 150 is stored as 1.5.
		this.scaleValue = createSpinner(scaleGroup, 25, 400, 5, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				try {
					final int intVal = ((Spinner) event.widget).getSelection();
					PageSetup.this.pageInfo.setScaleValue(intVal / 100.0);
				} catch (final NumberFormatException e) {
					// ignore invalid value
				}
			}
		});

		gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		this.scaleValue.setLayoutData(gData);

		final Label percentLabel = new Label(scaleGroup, SWT.NONE);
		percentLabel.setText("%"); //$NON-NLS-1$

		this.fit = createRadioButton(scaleGroup,
				Messages.getString("PageSetup.Scaling.FitToPages"), new Listener() { //$NON-NLS-1$
					@Override
					public void handleEvent(final Event event) {
						PageSetup.this.toggleScale();
					}
				});

		// Fit-to-pages only controls the width: picking 3 stores 3 pages wide and forces the
		// height fit to 1, since this dialog has no tall spinner.
		this.wideValue = createSpinner(scaleGroup, 1, 99, 1, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				try {
					final int intVal = ((Spinner) event.widget).getSelection();
					PageSetup.this.pageInfo.setWidthFit(intVal);
					PageSetup.this.pageInfo.setHeightFit(1);
				} catch (final NumberFormatException e) {
					// ignore invalid value
				}
			}
		});

		gData = new GridData(SWT.FILL,
				SWT.CENTER, true, false);
		this.wideValue.setLayoutData(gData);

		final Label widthLabel = new Label(scaleGroup, SWT.NONE);
		widthLabel.setText(Messages.getString("PageSetup.Scaling.wide")); //$NON-NLS-1$

		// Create and layout the group where the margins are specified
		final Group marginsGroup = new Group(this.composite, SWT.NONE);
		marginsGroup.setText(Messages.getString("PageSetup.MarginsInInches")); //$NON-NLS-1$
		// Four columns put label/field pairs side by side, so left and right share the first row
		// and top and bottom the second.
		marginsGroup.setLayout(new GridLayout(4, false));
		gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		gData.horizontalSpan = 2;
		marginsGroup.setLayoutData(gData);

		final Label leftLabel = new Label(marginsGroup, SWT.NONE);
		leftLabel.setText(Messages.getString("PageSetup.MarginsInInches.left") //$NON-NLS-1$
				+ ":"); //$NON-NLS-1$
		// The field starts with the stored margin converted from points to inches. The listener
		// converts back on every edit, and text that does not parse leaves the stored margin
		// unchanged.
		this.leftValue = createText(marginsGroup, PageInfo
				.convertPointsToInches(getMargins().left), new Listener() {
			@Override
			public void handleEvent(final Event event) {
				try {
					final String val = ((Text) event.widget).getText();
					final double dVal = Double.parseDouble(val);
					// Rounds up to whole points: 0.5 inch gives 36 points, while 0.51 inch gives
					// 36.72 and becomes 37. A negative entry is stored here too and is only
					// rejected later by validateMargins.
					final int intVal = (int) Math.ceil(dVal * 72.0);
					getMargins().left = intVal;
				} catch (final NumberFormatException e) {
					// ignore invalid value
				}
			}
		});
		gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		// A 50-pixel width hint keeps the four margin fields narrow instead of letting them size
		// to their text.
		gData.widthHint = 50;
		this.leftValue.setLayoutData(gData);

		final Label rightLabel = new Label(marginsGroup, SWT.NONE);
		rightLabel.setText(Messages.getString("PageSetup.MarginsInInches.right") //$NON-NLS-1$
				+ ":"); //$NON-NLS-1$
		this.rightValue = createText(marginsGroup, PageInfo
				.convertPointsToInches(getMargins().right), new Listener() {
			@Override
			public void handleEvent(final Event event) {
				try {
					final String val = ((Text) event.widget).getText();
					final double dVal = Double.parseDouble(val);
					final int intVal = (int) Math.ceil(dVal * 72.0);
					getMargins().right = intVal;
				} catch (final NumberFormatException e) {
					// ignore invalid value
				}
			}
		});
		gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		gData.widthHint = 50;
		this.rightValue.setLayoutData(gData);

		final Label topLabel = new Label(marginsGroup, SWT.NONE);
		topLabel.setText(Messages.getString("PageSetup.MarginsInInches.top") //$NON-NLS-1$
				+ ":"); //$NON-NLS-1$
		this.topValue = createText(marginsGroup, PageInfo
				.convertPointsToInches(getMargins().top), new Listener() {
			@Override
			public void handleEvent(final Event event) {
				try {
					final String val = ((Text) event.widget).getText();
					final double dVal = Double.parseDouble(val);
					final int intVal = (int) Math.ceil(dVal * 72.0);
					getMargins().top = intVal;
				} catch (final NumberFormatException e) {
					// ignore invalid value
				}
			}
		});
		gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		gData.widthHint = 50;
		this.topValue.setLayoutData(gData);

		final Label bottomLabel = new Label(marginsGroup, SWT.NONE);
		bottomLabel.setText(Messages
				.getString("PageSetup.MarginsInInches.bottom") //$NON-NLS-1$
				+ ":"); //$NON-NLS-1$
		this.bottomValue = createText(marginsGroup, PageInfo
				.convertPointsToInches(getMargins().bottom), new Listener() {
			@Override
			public void handleEvent(final Event event) {
				try {
					final String val = ((Text) event.widget).getText();
					final double dVal = Double.parseDouble(val);
					final int intVal = (int) Math.ceil(dVal * 72.0);
					getMargins().bottom = intVal;
				} catch (final NumberFormatException e) {
					// ignore invalid value
				}
			}
		});
		gData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		gData.widthHint = 50;
		this.bottomValue.setLayoutData(gData);

		// This must come after every widget above exists, because initValues dereferences the
		// radios and spinners.
		initValues();
		return this.composite;
	}

	/**
	 * Pushes the current PageInfo values into the widgets, exactly one radio per group being
	 * selected. It then calls toggleScale to bring the enabled state of each spinner in line with
	 * the chosen scaling radio.
	 */
	private void initValues() {
		if (isPortrait()) {
			this.portRadio.setSelection(true);
		} else {
			this.landRadio.setSelection(true);
		}
		if (this.pageInfo.isPercentageScale()) {
			this.scale.setSelection(true);
		} else {
			this.fit.setSelection(true);
		}
		this.scaleValue.setSelection(this.pageInfo.getScalePercentage());
		this.wideValue.setSelection(this.pageInfo.getWidthFit());
		toggleScale();
	}

	/**
	 * Despite the name, zero counts as valid; only blank or non-numeric text and numbers below
	 * zero return false.
	 */
	private boolean validatePositiveDouble(final String testValue) {
		boolean valid = false;

		try {
			final double dVal = Double.parseDouble(testValue);
			if (dVal >= 0) {
				valid = true;
			}
		} catch (final NumberFormatException e) {
			// ignore invalid value
		}

		return valid;
	}

	/**
	 * When the scale (percentage) and fit (page) radios are toggled, this
	 * enables the appropriate scaling spinner.
	 */
	private void toggleScale() {
		// Both scaling radios call this, and it reads the current state of the percentage radio
		// rather than which button fired. The result is the same whether it runs for the newly
		// selected radio or the one just cleared.
		if (this.scale.getSelection()) {
			this.pageInfo.setIsPercentageScale(true);
			this.scaleValue.setEnabled(true);
			this.wideValue.setEnabled(false);
		} else {
			this.pageInfo.setIsPercentageScale(false);
			this.scaleValue.setEnabled(false);
			this.wideValue.setEnabled(true);
		}
	}

	/**
	 * createSpinner uses the specified parameters to create a spinner.
	 */
	private Spinner createSpinner(final Composite parent, final int min,
			final int max, final int increment, final Listener selectionListener) {
		final Spinner spinner = new Spinner(parent, SWT.BORDER);
		spinner.setIncrement(increment);
		spinner.setMinimum(min);
		spinner.setMaximum(max);
		// Each step or typed change fires this selection listener, so PageInfo tracks the spinner
		// value continuously.
		spinner.addListener(SWT.Selection, selectionListener);
		return spinner;
	}

	/**
	 * createText uses the specified parameters to create a text field.
	 */
	private Text createText(final Composite parent, final String defaultValue,
			final Listener listener) {
		final Text textField = new Text(parent, SWT.BORDER);
		textField.setText(defaultValue);
		// The listener is added after the default text is set, so filling in the initial value
		// does not write it back into the margins.
		textField.addListener(SWT.Modify, listener);
		return textField;
	}

	/**
	 * createRadioButton uses the specified parameters to create a radio button.
	 */
	private Button createRadioButton(final Composite parent,
			final String btnText, final Listener listener) {
		final Button radioBtn = new Button(parent, SWT.RADIO);
		radioBtn.setText(btnText);
		// SWT fires Selection on a radio both when it becomes selected and when it is cleared.
		radioBtn.addListener(SWT.Selection, listener);
		return radioBtn;
	}

	/**
	 * @return Returns whether or not the selected paper orientation is set to
	 *         portrait, otherwise assume landscape
	 */
	public boolean isPortrait() {
		return this.pageInfo.isPortrait();
	}

	/**
	 * @param isPortrait
	 *            whether the paper orientation is portrait
	 */
	public void setIsPortrait(final boolean isPortrait) {
		this.pageInfo.setIsPortrait(isPortrait);
	}

	/**
	 * @return Returns the integer percentage scaling for the page if the scale
	 *         (percentage) approach is selected, otherwise null is returned
	 */
	public Integer getScale() {
		// Returns null in fit-to-pages mode, so callers must check the mode or the null before
		// unboxing.
		if (this.pageInfo.isPercentageScale()) {
			return this.pageInfo.getScalePercentage();
		}
		return null;
	}

	/**
	 * @param scale
	 *            the scaling for the page
	 */
	public void setScale(final double scale) {
		// Takes the same fraction the percentage spinner passes: 1.5 for 150 percent.
		this.pageInfo.setScaleValue(scale);
	}

	/**
	 * @return Returns the integer pages to fit wide and tall as an array if
	 *         scale toPages (fit) approach is selected, otherwise null is
	 *         returned
	 */
	public Integer[] getFitPages() {
		// Returns a new two-element array ordered wide then tall, or null when percentage scaling
		// is selected.
		if (!this.pageInfo.isPercentageScale()) {
			return new Integer[] { this.pageInfo.getWidthFit(),
					this.pageInfo.getHeightFit() };
		}
		return null;
	}

	/**
	 * @param fitPages
	 *            This is expected to be an array of size 2, with the wide fit
	 *            first, and then tall. A null array is ignored.
	 */
	public void setFitPages(final Integer[] fitPages) {
		// A non-null array must hold at least two entries, or the index access throws.
		if (fitPages != null) {
			this.pageInfo.setWidthFit(fitPages[0]);
			this.pageInfo.setHeightFit(fitPages[1]);
		}
	}

	/**
	 * @return Returns the paper margins in points, if you specified them in
	 *         inches in the dialog they will be converted to points by
	 *         multiplying by 72
	 */
	public Margins getMargins() {
		return this.pageInfo.getMargins();
	}

	/**
	 * @param margins
	 *            the margins for the page
	 */
	public void setMargins(final Margins margins) {
		this.pageInfo.setMargins(margins);
	}

	/**
	 * Re-reads all four fields rather than trusting the values the listeners stored. A valid field
	 * is written to the margins even when another field fails, and each failing field adds one
	 * line to the message.
	 */
	private boolean validateMargins() {
		String errorMessage = ""; //$NON-NLS-1$

		String val = this.leftValue.getText();
		if (validatePositiveDouble(val)) {
			final int intVal = (int) Math.ceil(Double.parseDouble(val) * 72.0);
			getMargins().left = intVal;
		} else {
			errorMessage += "\n" + Messages.getString( //$NON-NLS-1$
					"PageSetup.errorMessage.marginNotValid", //$NON-NLS-1$
					new Object[] { Messages
							.getString("PageSetup.MarginsInInches.left") }); //$NON-NLS-1$
		}

		val = this.rightValue.getText();
		if (validatePositiveDouble(val)) {
			final int intVal = (int) Math.ceil(Double.parseDouble(val) * 72.0);
			getMargins().right = intVal;
		} else {
			errorMessage += "\n" + Messages.getString( //$NON-NLS-1$
					"PageSetup.errorMessage.marginNotValid", //$NON-NLS-1$
					new Object[] { Messages
							.getString("PageSetup.MarginsInInches.right") }); //$NON-NLS-1$
		}

		val = this.topValue.getText();
		if (validatePositiveDouble(val)) {
			final int intVal = (int) Math.ceil(Double.parseDouble(val) * 72.0);
			getMargins().top = intVal;
		} else {
			errorMessage += "\n" + Messages.getString( //$NON-NLS-1$
					"PageSetup.errorMessage.marginNotValid", //$NON-NLS-1$
					new Object[] { Messages
							.getString("PageSetup.MarginsInInches.top") }); //$NON-NLS-1$
		}

		val = this.bottomValue.getText();
		if (validatePositiveDouble(val)) {
			final int intVal = (int) Math.ceil(Double.parseDouble(val) * 72.0);
			getMargins().bottom = intVal;
		} else {
			errorMessage += "\n" + Messages.getString( //$NON-NLS-1$
					"PageSetup.errorMessage.marginNotValid", //$NON-NLS-1$
					new Object[] { Messages
							.getString("PageSetup.MarginsInInches.bottom") }); //$NON-NLS-1$
		}

		// An empty message means all four fields passed. Otherwise the error is shown over
		// whichever shell is active, and false tells okPressed to keep the dialog open.
		if (errorMessage.equals("")) { //$NON-NLS-1$
			return true;
		} else {
			MessageDialog.openError(this.display.getActiveShell(), Messages
					.getString("PageSetup.validationErrorDialog.title"), //$NON-NLS-1$
					errorMessage);
			return false;
		}
	}

	@Override
	protected void okPressed() {
		// The preference is saved before super.okPressed closes the dialog. If validation fails,
		// nothing is saved and the user stays in the dialog to correct the fields.
		if (validateMargins()) {
			this.pageInfo.savePreference();
			super.okPressed();
		}
	}
}
