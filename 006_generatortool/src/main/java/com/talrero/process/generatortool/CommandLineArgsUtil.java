package com.talrero.process.generatortool;

public class CommandLineArgsUtil
{
	/**
	 * String array to store command options
	 */
    private String[] commandOptions = null;

    /**
	 * CommandLineArgsUtil constructor
	 */
    public CommandLineArgsUtil()
    {
    }

    /**
	 * @param args String array to store command options
	 */
    public CommandLineArgsUtil(String[] args)
    {
        // The array is kept as passed, not copied, so setOptionValue writes into the caller's
        // array.
        commandOptions = args;
    }

    /**
	 * Gets the value of an option for the command
	 * @param option String
	 * @return String
	 */
    protected String getOptionValue(String option)
    {
        String val = "";
        // The loop stops one short of the end because the value is read from the next slot; an
        // option given as the last argument has no value and is not found.
        for (int i = 0; i < commandOptions.length - 1; i++)
        {
            if (commandOptions[i].equalsIgnoreCase(option))
            {
                val = commandOptions[i + 1];
                break;
            }
        }
        // Returns an empty string when the option is absent; the trim removes surrounding blanks,
        // and a null value slot stays null.
        return val != null ? val.trim() : val;
    }

    /**
	 * Checks to see if a given option is available in the command argument list
	 * @param arg String
	 * @return boolean
	 */
    protected boolean hasOption(String arg)
    {
        // Like getOptionValue, a name in the last position does not count, so hasOption agrees
        // with getOptionValue on trailing flags.
        for (int i = 0; i < commandOptions.length - 1; i++)
        {
            if (commandOptions[i].equalsIgnoreCase(arg))
            {
                return true;
            }
        }
        return false;
    }

    /**
	 * Sets the value of an option
	 * @param option String
	 * @param value String
	 */
    protected void setOptionValue(String option, String value)
    {
        // Only the first case-insensitive match is changed; an option not present is left unset
        // rather than appended.
        for (int i = 0; i < commandOptions.length - 1; i++)
        {
            if (commandOptions[i].equalsIgnoreCase(option))
            {
                commandOptions[i + 1] = value;
                break;
            }
        }
    }

    /**
	 * Sets a new option using the given name (option) and value
	 * @param option String
	 * @param value String
	 */
    protected void setNewOption(String option, String value)
    {
        // Appends a name/value pair even if the option already exists; later lookups still return
        // the first occurrence.
        String[] newOptions = new String[commandOptions.length + 2];
        System.arraycopy(commandOptions, 0, newOptions, 0, commandOptions.length);
        newOptions[newOptions.length - 2] = option;
        newOptions[newOptions.length - 1] = value;
        commandOptions = newOptions;
    }

    /**
	 * Validates if the correct value exists for a particular option
	 * @param option String
	 * @return boolean
	 */
    protected boolean validateOption(String option)
    {
        String optionVal = getOptionValue(option);
        // An option counts as valid only when present and followed by a non-empty value after
        // trimming.
        if ((hasOption(option) == true) && ((optionVal != null) && (optionVal.length() > 0)))
        {
            return true;
        }
        return false;
    }

    /**
	 * Validates is the correct values exists for all options
	 * @param options String
	 * @return boolean
	 */
    protected boolean validateOptions(String[] options)
    {
        // Stops at the first invalid option; an empty array is always valid.
        for (String option : options)
        {
            if (this.validateOption(option) == true)
            {
                continue;
            }
            else
                return false;
        }
        return true;
    }

    /**
	 * Gets all the command arguments provided
	 * @return String[]
	 */
    public String[] getCommandOptions()
    {
        return commandOptions;
    }
}
