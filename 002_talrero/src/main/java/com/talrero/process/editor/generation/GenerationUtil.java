/*
 * Looks up the GenerateWrapperService extension point in the Eclipse extension registry and
 * instantiates the class attribute of each IWrapperServiceGeneratorRegistration element across all
 * its extensions. The last instance created is the one returned. The result is null when no such
 * element exists or when every instantiation throws, since each CoreException is printed and
 * skipped.
 */
package com.talrero.process.editor.generation;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class GenerationUtil{
  public static IWrapperServiceGenerator getWrapperServiceGeneratorExtension(){
 IWrapperServiceGenerator svcGenerator = null;
 IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
 IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.talrero.process.editor.GenerateWrapperService");

 IExtension[] extensions = extensionPoint.getExtensions();

 // Both loops run to the end instead of returning early, so a later registration overwrites an
 // earlier one.
 for (int x = 0; x < extensions.length; x++) {
  IConfigurationElement[] elements = extensions[x].getConfigurationElements();

  for (int i = 0; i < elements.length; i++) {
   IConfigurationElement extension = elements[i];

   if ("IWrapperServiceGeneratorRegistration".equals(extension.getName())) {
    try {
     // Instantiate the wrapper service generator class
     IWrapperServiceGenerator tde = (IWrapperServiceGenerator) extension.createExecutableExtension("class");
     if(tde != null){
      svcGenerator = tde;
      System.out.println("Found Wrapper Service Generator Extension class: "+tde.toString());
     }

    } catch (CoreException e) {
     System.out.println("Exception getting Wrapper Service Generator extension");
     e.printStackTrace();
    }
   }
  }
 }

 return svcGenerator;
}
}
