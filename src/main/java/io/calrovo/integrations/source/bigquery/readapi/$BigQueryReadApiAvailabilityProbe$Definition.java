package io.calrovo.integrations.source.bigquery.readapi;

import io.calrovo.integrations.source.bigquery.BigQueryTableTypes;
import io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog;
import io.micronaut.context.AbstractInitializableBeanDefinitionAndReference;
import io.micronaut.context.BeanContext;
import io.micronaut.context.BeanResolutionContext;
import io.micronaut.context.condition.Condition;
import io.micronaut.context.conditions.MatchesPropertyCondition;
import io.micronaut.core.annotation.AnnotationMetadata;
import io.micronaut.core.annotation.AnnotationValue;
import io.micronaut.core.annotation.Generated;
import io.micronaut.core.type.Argument;
import io.micronaut.inject.BeanDefinition;
import io.micronaut.inject.annotation.AnnotationMetadataSupport;
import io.micronaut.inject.annotation.DefaultAnnotationMetadata;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * $BeanDefinition class for {@link BigQueryReadApiAvailabilityProbe}.
 *
 * <p>Generated metadata in this class reflects the following Micronaut annotations declared on the
 * bean's class or constructor:
 *
 * <ul>
 *   <li>{@code io.micronaut.context.annotation.Requires(property = "calrovo.connector.operation",
 *       value = "read")}
 *   <li>{@code jakarta.inject.Singleton}
 * </ul>
 */
@Generated(service = "io.micronaut.inject.BeanDefinitionReference")
public class $BigQueryReadApiAvailabilityProbe$Definition extends
    AbstractInitializableBeanDefinitionAndReference {

  /** Predefined annotation metadata for the bean. */
  public static final AnnotationMetadata $ANNOTATION_METADATA =
      new DefaultAnnotationMetadata(Map.of(
          "io.micronaut.context.annotation.Requirements", Map.of(
              "value",
              new AnnotationValue[] {new AnnotationValue(
                  "io.micronaut.context.annotation.Requires",
                  Map.of("property", "calrovo.connector.operation", "value", "read"),
                  AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}),
          "jakarta.inject.Singleton", Map.of()),
          Map.of("jakarta.inject.Scope", Map.of()),
          Map.of("jakarta.inject.Scope", Map.of()),
          Map.of(
              "io.micronaut.context.annotation.Requirements", Map.of(
                  "value",
                  new AnnotationValue[] {new AnnotationValue(
                      "io.micronaut.context.annotation.Requires",
                      Map.of("property", "calrovo.connector.operation", "value", "read"),
                      AnnotationMetadataSupport.ANNOTATION_DEFAULT_VALUES_PROVIDER)}),
              "jakarta.inject.Singleton", Map.of()),
          Map.of("jakarta.inject.Scope", List.of("jakarta.inject.Singleton")), false, false);

  private static final Throwable $FAILURE;

  private static final MethodOrFieldReference $CONSTRUCTOR;

  private static final PrecalculatedInfo $INFO =
      new PrecalculatedInfo(Optional.of("jakarta.inject.Singleton"), false, false, true, false, false,
          false, false, false);

  private static final Condition[] $PRE_CONDITIONS;

  private static final Condition[] $POST_CONDITIONS;

  static {
    Throwable failCause = null;
    MethodReference constructor = null;
    try {
      constructor =
          new MethodReference(
              BigQueryReadApiAvailabilityProbe.class, "<init>",
              new Argument<?>[] {
                  Argument.of(
                      BigQueryReadApiClients.class, "clients", new DefaultAnnotationMetadata(
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(),
                      Map.of(),
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(), false, false), null),
                  Argument.of(
                      ConfiguredCalrovoCatalog.class, "catalog", new DefaultAnnotationMetadata(
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(),
                      Map.of(),
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(), false, false), null),
                  Argument.of(
                      BigQueryTableTypes.class, "tableTypes", new DefaultAnnotationMetadata(
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(),
                      Map.of(),
                      Map.of("jakarta.annotation.Nonnull", Map.of()),
                      Map.of(), false, false), null),
                  Argument.of(
                      BigQueryReadApiAvailability.class, "availability",
                      new DefaultAnnotationMetadata(
                          Map.of("jakarta.annotation.Nonnull", Map.of()),
                          Map.of(),
                          Map.of(),
                          Map.of("jakarta.annotation.Nonnull", Map.of()),
                          Map.of(), false, false), null),
                  Argument.of(
                      BigQueryReadApiConstants.class, "constants", new DefaultAnnotationMetadata(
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
    $PRE_CONDITIONS = new Condition[] {
        new MatchesPropertyCondition(
            "calrovo.connector.operation", "read", null, MatchesPropertyCondition.Condition.EQUALS)
    };
    $POST_CONDITIONS = new Condition[] {};
  }

  @Override
  public BeanDefinition load() {
    return new $BigQueryReadApiAvailabilityProbe$Definition();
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
    return new BigQueryReadApiAvailabilityProbe(
        (io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiClients)
            super.getBeanForConstructorArgument(
                resolutionContext, context, 0, null),
        (io.calrovo.protocol.models.v0.ConfiguredCalrovoCatalog)
            super.getBeanForConstructorArgument(
                resolutionContext, context, 1, null),
        (io.calrovo.integrations.source.bigquery.BigQueryTableTypes)
            super.getBeanForConstructorArgument(
                resolutionContext, context, 2, null),
        (io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiAvailability)
            super.getBeanForConstructorArgument(
                resolutionContext, context, 3, null),
        (io.calrovo.integrations.source.bigquery.readapi.BigQueryReadApiConstants)
            super.getBeanForConstructorArgument(
                resolutionContext, context, 4, null));
  }

  /**
   * Used to create the bean definition class.
   *
   * @param beanType The interface type used to resolve the definition
   * @param constructor The constructor
   */
  protected $BigQueryReadApiAvailabilityProbe$Definition(
      Class beanType, MethodOrFieldReference constructor) {
    super(
        beanType,
        constructor,
        $ANNOTATION_METADATA,
        null, null, null, null, null,
        $INFO,
        $PRE_CONDITIONS,
        $POST_CONDITIONS,
        $FAILURE);
  }

  /** Default constructor for the bean definition. */
  public $BigQueryReadApiAvailabilityProbe$Definition() {
    this(BigQueryReadApiAvailabilityProbe.class, $CONSTRUCTOR);
  }
}
