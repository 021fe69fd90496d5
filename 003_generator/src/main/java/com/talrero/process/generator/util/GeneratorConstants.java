package com.talrero.process.generator.util;

/**
 * Names and settings shared by the flow service, trigger and PRT fragment generators.
 */
public class GeneratorConstants {

	/** Map types passed to the flow service generator for referenced process and container steps. */
	public static final String INPUT_MAP = "INPUTMAP";
	public static final String OUTPUT_MAP = "OUTPUTMAP";

	/** Local names of the generated triggers, e.g. "<process>.<server>:transitionTrigger". */
	public static final String TRANSITION_TRIGGER = "transitionTrigger";
	/**
	 * Both triggers share the process and server prefix and differ only by this local name.
	 */
	public static final String SUBSCRIPTION_TRIGGER = "subscriptionTrigger";

	/** Trigger types; the receipt keys a trigger as "<logical server>-<type>". */
	public static final String TRANSITION_TRIGGER_KEY = "TransitionTrigger";
	/**
	 * Example: logical server IS_1 gives the receipt key "IS_1-SubscriptionTrigger", which the
	 * test reads back.
	 */
	public static final String SUBSCRIPTION_TRIGGER_KEY = "SubscriptionTrigger";

	/** Threads per connection that a generated trigger may run at once. */
	public static final int MAX_CONCURRENT_TRIGGER_THREADS = 10;

	/** Retries of a JMS trigger on a transient error; -1 retries until it succeeds. */
	public static final int DEFAULT_RETRY_MAX_VALUE = -1;

	/** Name of the document that carries the scalar fields a step logs. */
	public static final String SCALAR_DATA = "ScalarData";
}
