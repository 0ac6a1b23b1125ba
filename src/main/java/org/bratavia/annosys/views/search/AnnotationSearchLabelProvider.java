/*
 * Supplies icons and text for the two kinds of entries in the annotation search tree:
 * SearchResultRecord groups and single Annotation objects. getImage picks an icon path by element
 * type and loads the icon from this plugin's bundle. It scales the icon to 16x16 and caches it per
 * path, so each icon is created once per provider instance. dispose releases every cached image
 * and must run once the provider is no longer used.
 */
package org.bratavia.annosys.views.search;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.views.AnnotationLabelProvider;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class AnnotationSearchLabelProvider extends LabelProvider {
  private static final long serialVersionUID = 704759146347355724L;

  /**
   * Scaled icons keyed by their bundle path; this provider owns them and frees them in dispose.
   */
  private final Map<String, Image> images = new HashMap<String, Image>();

  public AnnotationSearchLabelProvider() {
    super();
  }

  @Override
  public Image getImage(Object element) {
    final Bundle bundle = FrameworkUtil.getBundle(AnnotationSearchLabelProvider.class);
    String imagePath = null;
    if (element instanceof SearchResultRecord)
      imagePath = "icons/edit.png";
    else if (element instanceof Annotation)
      imagePath = "icons/A-16x16.png";
    // On a cache hit, every element of that type gets the same Image object, so callers must not
    // dispose it.
    final Image cached = images.get(imagePath);
    if (cached != null)
      return cached;
    final URL url = FileLocator.find(bundle, new Path(imagePath), null);
    final Image image = ImageDescriptor.createFromURL(url).createImage();
    // The icon is rescaled to 16x16 so both icon files render at one size whatever their stored
    // dimensions. The unscaled image is disposed once the scaled copy exists.
    final Image scaledImage = new Image(image.getDevice(), image.getImageData().scaledTo(16, 16));
    image.dispose();
    images.put(imagePath, scaledImage);
    return scaledImage;
  }

  @Override
  public void dispose() {
    for (final Image cachedImage : images.values())
      cachedImage.dispose();
    images.clear();
    super.dispose();
  }

  @Override
  public String getText(Object element) {
    if (element instanceof SearchResultRecord) {
      final SearchResultRecord searchResult = (SearchResultRecord) element;
      // For example, a record named Abies alba with a list of three annotations renders as Abies
      // alba (3 annotations).
      return new StringBuilder().append(searchResult.getRecord().getScientificName()).append(" (")
          .append(searchResult.getAnnotations().size()).append(" annotations)").toString();
    } else if (element instanceof Annotation)
      return AnnotationLabelProvider.getName((Annotation) element);
    return null;
  }

}
