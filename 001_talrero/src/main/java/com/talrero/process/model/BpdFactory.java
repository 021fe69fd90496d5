package com.talrero.process.model;

/**
 * The model factory for the files of a given extension. The process model is the only model, so
 * the factory is that of {@link com.talrero.process.model.impl.BpdFactory}; it answers the
 * extension it was made for.
 */
public class BpdFactory extends com.talrero.process.model.impl.BpdFactory {

	private final String fileExtension;

	/**
	 * @param file an extension ("process" or ".process") or the path of a file of that extension
	 */
	public BpdFactory(String file) {
		// Keeps the part after the last dot, or the whole text when there is no dot: "a/b.process"
		// and "process" both give "process".
		this.fileExtension = file.substring(file.lastIndexOf('.') + 1);
	}

	@Override
	public String getActiveFileExtension() {
		return fileExtension;
	}
}
