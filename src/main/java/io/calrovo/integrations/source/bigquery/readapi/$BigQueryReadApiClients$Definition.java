package io.calrovo.integrations.source.bigquery.readapi;

import io.calrovo.cdk.command.SourceConfiguration;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.DisposableBeanDefinition;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * $BeanDefinition class for {@link BigQueryReadApiClients}.
 *
 * <p>Generated metadata in this class reflects the following Micronaut annotations declared on the
 * bean's class or constructor:
 *
 * <ul>
 *   <li>{@code jakarta.inject.Singleton}
 *   <li>{@code jakarta.annotation.PreDestroy} on {@code close}
 * </ul>
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $BigQueryReadApiClients$Definition extends AbstractInitializableBeanDefinitionAndReference
    implements DisposableBeanDefinition {

  /** Predefined annotation metadata for the bean. */
  public static final AnnotationMetadata $ANNOTATION_METADATA =
      new DefaultAnnotationMetadata(Map.of("jakarta.inject.Singleton", Map.of()),
          Map.of("jakarta.inject.Scope", Map.of()),
          Map.of("jakarta.inject.Scope", Map.of()),
          Map.of("jakarta.inject.Singleton", Map.of()),
          Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

  private static final Throwable $FAILURE;

  private static final MethodOrFieldReference $CONSTRUCTOR;

  private static final PrecalculatedInfo $INFO =
      new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false,
          false, false, false);

  static {
    Throwable failCause = null;
    MethodReference constructor = null;
    try {
      constructor =
          new MethodReference(
              BigQueryReadApiClients.class,
              "<init>",
              new Argument<?>[] {
                  Argument.of(
                      SourceConfiguration.class, "configuration",
                      new DefaultAnnotationMetadata(
                          Map.of("jakarta.annotation.Nonnull", Map.of()),
                          Map.of(),
                          Map.of(),
                          Map.of("jakarta.annotation.Nonnull", Map.of()),
                          Map.of(), false, false), null)
              },
              new DefaultAnnotationMetadata(
                  Map.of("jakarta.annotation.Nonnull", Map.of()),
                  Map.of(),
                  Map.of(),
                  Map.of("jakarta.annotation.Nonnull", Map.of()),
                  Map.of(), false, false));
    } catch (Throwable e) {
      failCause = e;
    }
    $FAILURE = failCause;
    $CONSTRUCTOR = constructor;
  }

  @Override
  public BeanDefinition load() {
    return new $BigQueryReadApiClients$Definition();
  }

  /**
   * The bean is always enabled.
   *
   * @param context The bean context
   * @return The value to indicate whether the bean is enabled
   */
  @Override
  public boolean isEnabled(BeanContext context) {
    return true;
  }

  /**
   * The bean is always enabled.
   *
   * @param context The bean context
   * @param resolutionContext The bean resolution context
   * @return The value to indicate whether the bean is enabled
   */
  @Override
  public boolean isEnabled(BeanContext context, BeanResolutionContext resolutionContext) {
    return true;
  }

  /**
   * The {@code instantiate} method is used to instantiate the object with its associated bean
   * resolution context and the bean context. Typically this {@code instantiate} method calls the
   * corresponding constructor of the bean. If there are no constructor arguments then the
   * instantiate method simply returns a new instance.
   *
   * @param resolutionContext The bean resolution context
   * @param context The context that is used to resolve the bean
   * @return A resolved bean object
   */
  @Override
  public Object instantiate(BeanResolutionContext resolutionContext, BeanContext context) {
    return new BigQueryReadApiClients(
        (io.calrovo.cdk.command.SourceConfiguration)
            super.getBeanForConstructorArgument(
                resolutionContext, context, 0, null));
  }

  /**
   * Calls the bean's {@code @PreDestroy} method, {@code close}, when the context destroys it.
   *
   * @param resolutionContext The bean resolution context
   * @param context The bean context
   * @param bean The bean
   * @return The bean
   */
  @Override
  public Object dispose(BeanResolutionContext resolutionContext, BeanContext context, Object bean) {
    ((BigQueryReadApiClients) bean).close();
    return bean;
  }

  /**
   * Used to create the bean definition class.
   *
   * @param beanType The interface type used to resolve the definition
   * @param constructor The constructor
   */
  protected $BigQueryReadApiClients$Definition(Class beanType,
      MethodOrFieldReference constructor) {
    super(
        beanType,
        constructor,
        $ANNOTATION_METADATA,
        null, null, null, null, null,
        $INFO,
        new Condition[] {},
        new Condition[] {},
        $FAILURE);
  }

  /** Default constructor for the bean definition. */
  public $BigQueryReadApiClients$Definition() {
    this(BigQueryReadApiClients.class, $CONSTRUCTOR);
  }
}
