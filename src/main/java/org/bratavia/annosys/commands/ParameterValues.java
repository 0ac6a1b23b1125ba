package org.bratavia.annosys.commands;

import java.util.Map;

import org.eclipse.core.commands.IParameterValues;

/**
 * Wraps a given string-object map and returns it when getParameterValues() is called.
 *
 */
public class ParameterValues implements IParameterValues {

  /**
   * The map is stored as given, so later changes by the caller are visible through
   * getParameterValues().
   */
  private Map<String, Object> parameter;

  /**
   * A raw Map is accepted to match the raw return type of IParameterValues.
   */
  public ParameterValues(@SuppressWarnings("rawtypes") Map values) {
    this.parameter = values;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Map getParameterValues() {
    return this.parameter;
  }

}
